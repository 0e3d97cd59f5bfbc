package pro.elvilor.stayinandroid.Activities;

import android.os.Bundle;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.CardClickListener;

public class PaymentsActivity extends BaseActivity implements CardClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
    }

    @Override
    public void onCardClicked(GetPaymentsResponse.Payment payment) {
    }
}
