/*
 * Static holder for the section name that ForumListActivity shows as its title.
 */
package com.almefen.dto;

/**
 *@ClassName CommonParam  公共参数
 */
public class CommonParam {
	public static String publicName = "";//当前版块名称
}
