/*
 * Form with a dish name and a price; confirm returns both as text extras, and cancel returns
 * nothing.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.garmevio.foodcamera.R;

/**
 * Small price form: returns the dish name and its price as the extras "name" and "amount".
 */
public class PriceInput extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blog_price);

		final EditText name = (EditText) findViewById(R.id.price_name);
		final EditText amount = (EditText) findViewById(R.id.price_amount);
		findViewById(R.id.price_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 0 equals RESULT_CANCELED, so the caller tells confirm from cancel by
				// whether data is present, not by the code; the texts come back as typed and may
				// be empty.
				setResult(0, new Intent().putExtra("name", name.getText().toString())
						.putExtra("amount", amount.getText().toString()));
				finish();
			}
		});
		findViewById(R.id.price_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
