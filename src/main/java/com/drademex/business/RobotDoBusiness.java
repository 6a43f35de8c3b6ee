/*
 * Turns recognized speech text into messages sent through IMService. Keyword groups produce fixed
 * movement or patrol commands, and any text that matches none is wrapped in a JSON message
 * carrying the text and the given voiceType. The checks run in order, so the first matching group
 * decides.
 */
package com.drademex.business;

import android.util.Log;

import com.drademex.service.IMService;

import org.json.JSONObject;

/**
 * 用户说的话触发机器人动作
 */
public class RobotDoBusiness extends BaseBusiness {

	public static void runBusiness(String rlt,String voiceType) {
		Log.i("speak", "=====您刚才说的 = "+rlt);
		if (rlt.contains("前走")||rlt.contains("前进")) {// 向前
			IMService.getInstance().sendMessage("1|100");
		} else if (rlt.contains("后走")||rlt.contains("后退")) {// 向后
			IMService.getInstance().sendMessage("2|100");
		} else if (rlt.contains("左转")||rlt.contains("左拐")) {// 向左
			IMService.getInstance().sendMessage("3|90");
		} else if (rlt.contains("右转")||rlt.contains("右拐")) {// 向右
			IMService.getInstance().sendMessage("4|90");
		} else if (rlt.contains("巡逻") || rlt.contains("给我巡逻")) {// 巡逻
			IMService.getInstance().sendMessage("patrol");
		}else{//讲话
			// JSONObject.quote adds the surrounding quotes and escapes the text, so quotes or
			// backslashes in the speech keep the JSON well formed.
			String msg = "{\"type\":\""+voiceType+"\",\"data\":{\"content\":" + JSONObject.quote(rlt)
					+ "}}";
			IMService.getInstance().sendMessage(msg);
		}
	}


}
