/*
 * Collects search criteria and starts Search2Activity with them: key1 is the keyword, and key2 to
 * key4 are the texts of the selected area, type and brand.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/**
 *@ClassName Search1Activity  搜索条件
 *@Description  关键字、区域、类型、品牌,传给Search2Activity的key1..key4
 */
public class Search1Activity extends Activity {
	EditText keyText;
	Spinner areaSpinner, typeSpinner, brandSpinner;
	Button searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1);
		keyText = (EditText) findViewById(R.id.editText1);
		areaSpinner = (Spinner) findViewById(R.id.spinner1);
		typeSpinner = (Spinner) findViewById(R.id.spinner2);
		brandSpinner = (Spinner) findViewById(R.id.spinner3);
		searchButton = (Button) findViewById(R.id.button1);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Search1Activity.this, Search2Activity.class);
				Bundle bundle = new Bundle();
				// Trimming means a keyword of only spaces arrives as an empty string.
				bundle.putString("key1", keyText.getText().toString().trim());
				// Each spinner needs a selected entry; otherwise getSelectedItem returns null and
				// toString throws.
				bundle.putString("key2", areaSpinner.getSelectedItem().toString());
				bundle.putString("key3", typeSpinner.getSelectedItem().toString());
				bundle.putString("key4", brandSpinner.getSelectedItem().toString());
				// All four keys are always put in, so Search2Activity receives each of them on
				// every search.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
