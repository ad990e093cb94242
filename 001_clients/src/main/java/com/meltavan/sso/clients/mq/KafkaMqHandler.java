package com.meltavan.sso.clients.mq;

/**
 * Publishes token activity for the current platform to the configured Kafka topic.
 */
public interface KafkaMqHandler {
	/**
	 * 发送kafka Topic 消息
	 * @param token  token
	 * @param time   活动时间
	 */
	void sendActivityMessage(String token,long time);
}
