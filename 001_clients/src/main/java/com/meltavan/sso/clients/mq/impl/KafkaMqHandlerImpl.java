/*
 * Sends a user-activity event to Kafka. The token, activity time and configured platform are
 * serialized to JSON with fastjson and wrapped in a MessageMode whose topic and flags all come
 * from SsoConfig. The message is then handed to the injected MessageKClient.
 */
package com.meltavan.sso.clients.mq.impl;

import com.meltavan.projects.kafka.message.MessageKClient;
import com.meltavan.projects.kafka.message.mode.MessageMode;
import com.meltavan.sso.clients.config.SsoConfig;
import com.meltavan.sso.clients.model.ActivityMessage;
import com.meltavan.sso.clients.mq.KafkaMqHandler;
import com.alibaba.fastjson.JSONObject;

public class KafkaMqHandlerImpl implements KafkaMqHandler{
	/**
	 * Must be injected through setMessageClient before sending. If it is null, the resulting
	 * NullPointerException is caught and only printed.
	 */
	private MessageKClient messageClient;

	@Override
	public void sendActivityMessage(String token, long actTime) {
		// A null token sends nothing.
		if(token!=null){
			try{
				ActivityMessage activityMessage = new ActivityMessage();
				activityMessage.setToken(token);
				activityMessage.setActTime(actTime);
				activityMessage.setPlatform(SsoConfig.getCurrentPlatform());
				String activityMessageStr = JSONObject.toJSONString(activityMessage);
				MessageMode messageMode = new MessageMode();
				messageMode.setTopic(SsoConfig.getKafkaTopic());
				messageMode.setMessageInfo(activityMessageStr);
				messageMode.setIsBatch(SsoConfig.getKafkaIsBatch());
				messageMode.setOperate(SsoConfig.getKafkaOperation());
				messageMode.setIsReturned(SsoConfig.getKafkaIsReturn());
				messageMode.setIsSync("1");
				// 消息标记: token前16位 + 活动时间
				StringBuilder keyBuilder = new StringBuilder(token.length()>16?token.substring(0,16):token);
				keyBuilder.append(actTime);
				messageMode.setMark(keyBuilder.toString());
				messageClient.Message(messageMode,SsoConfig.getKafkaIsSame());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void setMessageClient(MessageKClient messageClient) {
		this.messageClient = messageClient;
	}
}
