/*
 * Reuses the nearby-shop list for saved shops: the initializer replaces the title and empty
 * message before onCreate runs, and getList reads the collect table.
 */
package com.almefen.qc4s;

import java.util.ArrayList;
import java.util.Map;

/**
 *@ClassName CollectActivity  我的收藏
 *@Description  同附近商家列表,列出在Near2Activity收藏的商家
 */
public class CollectActivity extends Near1Activity {
	{
		title = "我的收藏";
		empty = "您还没有收藏商家！";
	}

	@Override
	ArrayList<Map<String, String>> getList() {
		return MyService.dbservice.getCollectList();
	}
}
