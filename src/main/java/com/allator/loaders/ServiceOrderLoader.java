/*
 * Each public method starts one LoaderTask tagged with its own ActionsEnum value, and the task's
 * load body posts to an orders endpoint. The list and details responses are mapped with JsonMapper
 * and written to the database through DaoUtils, so callers read those results from there. Booking
 * puts the server's orderId into the reply intent, and cancelling only posts.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.ServiceOrder;
import com.allator.beans.ServiceOrderDetails;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;

/**
 * Service orders: the list, one order's details, booking one and cancelling a booking.
 */
public class ServiceOrderLoader {

    public void load(Context context) {
        new LoaderTask(context, ActionsEnum.LoadServiceOrders) {
            @Override
            void load(Intent reply) throws Exception {
                // getJSONArray throws when the response has no "orders" array, so load exits
                // before anything is written.
                DaoUtils.writeServiceOrders(JsonMapper.listFromJson(
                        post("orders/list").getJSONArray("orders"), ServiceOrder.class));
            }
        }.start();
    }

    public void loadDetails(Context context, final int orderId) {
        new LoaderTask(context, ActionsEnum.LoadServiceOrderDetails) {
            @Override
            void load(Intent reply) throws Exception {
                DaoUtils.writeServiceOrderDetails(JsonMapper.fromJson(
                        post("orders/details", "orderId", orderId).getJSONObject("order"), ServiceOrderDetails.class));
            }
        }.start();
    }

    public void bookServiceOrder(Context context, final ServiceOrderDetails order) {
        new LoaderTask(context, ActionsEnum.BookService) {
            @Override
            void load(Intent reply) throws Exception {
                // A null booking time is sent as null instead of being dereferenced;
                // getInt("orderId") throws if the response lacks that number, so the reply then
                // gets no orderId.
                reply.putExtra("orderId", post("orders/book", "id", order.getId(),
                        "timeBooked", order.getTimeBooked() != null ? order.getTimeBooked().getTime() : null,
                        "phone", order.getPhone(), "personCount", order.getPersonCount(),
                        "comment", order.getComment()).getInt("orderId"));
            }
        }.start();
    }

    public void cancelOrder(Context context, final int orderId) {
        new LoaderTask(context, ActionsEnum.CancelService) {
            @Override
            void load(Intent reply) throws Exception {
                post("orders/cancel", "orderId", orderId);
            }
        }.start();
    }
}
