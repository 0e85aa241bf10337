/*
 * Names sixteen app screens as enum constants with no data or behaviour of their own.
 */
package com.allator.beans;

public enum ScreenName {
    ProfilePage,
    RegPage,
    InfoPage,
    LoginPage,
    OfferPage,
    BonusPage,
    InvitationPage,
    FeedbackPage,
    RouteResultPage,
    PlacePage,
    TransactionsPage,
    SubscriptionPage,
    ReceiptPage,
    PlacesPage,
    MyBonusesPage,
    StartInfoPage,
}
