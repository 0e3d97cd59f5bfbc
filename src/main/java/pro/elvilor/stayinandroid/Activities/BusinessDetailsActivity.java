package pro.elvilor.stayinandroid.Activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import pro.elvilor.stayinandroid.Models.MenuItemClickListener;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;

public class BusinessDetailsActivity extends BaseActivity implements MenuItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
    }

    @Override
    public void onItemClicked(int position, ImageView cartImage) {
    }

    @Override
    public void onPlusMinusItem(TextView qtyTxt, TextView priceTxt, Boolean plus, int position) {
    }

    @Override
    public void onPlusMinusItemV2(TextView qtyTxt, TextView priceTxt, TextView dealTxt, Boolean plus, int position) {
    }
}
