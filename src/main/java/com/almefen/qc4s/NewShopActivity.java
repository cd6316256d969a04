/*
 * Opens WanShanActivity's form with a blank Data, type preset, put in as the "data" extra before
 * super.onCreate runs.
 */
package com.almefen.qc4s;

import android.os.Bundle;
import android.view.View;

/**
 *@ClassName NewShopActivity  新增商户
 *@Description  与完善信息同一表单,商户ID为空;提交成功后以结果码4返回
 */
public class NewShopActivity extends WanShanActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("data", new Data("", "", "4S店", "", "", "", "", "", ""));
		super.onCreate(savedInstanceState);
		addShopButton.setVisibility(View.GONE);
	}
}
