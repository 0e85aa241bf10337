/*
 * Shows the title of the gift passed as the "gift" parcelable extra. The get-gift button opens
 * BonusTransactDetailsActivity with the gift's id, a fortune flag and UserBonusActivity's
 * canonical name, then finishes this screen. The extra must be present, because onCreate and
 * getBonus both read gift without a null check.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allator.R;
import com.allator.beans.Gift;

public class FortuneActivity extends BaseActivity {

    @BindView(R.id.textViewGiftTitle)
    TextView textViewGiftTitle;

    private Gift gift;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune);
        ButterKnife.bind(this);

        gift = getIntent().getParcelableExtra("gift");

        textViewGiftTitle.setText(String.format(getString(R.string.you_received), gift.getTitle()));
    }

    @Override
    public void back(View view) {
        finish();
    }


    @OnClick(R.id.buttonGetGift)
    public void getBonus() {
        Intent intent = new Intent(this, BonusTransactDetailsActivity.class);
        intent.putExtra("bonusId", gift.getId());
        intent.putExtra("isFortune", true);
        // Passes the canonical class name under the "activity" key to the next screen.
        intent.putExtra("activity", UserBonusActivity.class.getCanonicalName());
        startActivity(intent);
        finish();
    }
}
