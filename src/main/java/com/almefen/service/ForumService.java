/*
 * Fetches a forum section's posts over HTTP from the host in Util.url; a single lazily created
 * instance serves all callers.
 */
package com.almefen.service;

import com.almefen.qc4s.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@ClassName ForumService  讨论区
 *@Description  从服务器取版块帖子列表
 */
public class ForumService {
	private static ForumService instance;

	public static synchronized ForumService getInstance() {
		if (instance == null) {
			instance = new ForumService();
		}
		return instance;
	}

	/**
	 * 取任务参数fid所指版块的帖子(title, author),服务器每行返回"标题\t作者";无法联网时返回null
	 */
	public List<Map<String, String>> getForumList(Task task) {
		try {
			// fid is read from the task's parameter map and appended to the query as it is.
			URL url = new URL("http://" + Util.url + "/forumlist?fid=" + task.getTaskParam().get("fid"));
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			String line;
			while ((line = br.readLine()) != null) {
				// Each line needs at least a title and an author separated by a tab; any further
				// fields are ignored.
				String[] field = line.split("\t");
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", field[0]);
				map.put("author", field[1]);
				list.add(map);
			}
			br.close();
			return list;
		} catch (IOException e) {
			return null;
		}
	}
}
