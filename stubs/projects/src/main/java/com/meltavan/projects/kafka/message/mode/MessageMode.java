/*
 * Topic, payload, key and sync flag of a Kafka send; isBatch, operate and isReturned are never
 * read.
 */
package com.meltavan.projects.kafka.message.mode;

/**
 * Stand-in for the maker's Kafka message library: the message that KafkaMqHandlerImpl fills and
 * MessageKClient sends.
 */
public class MessageMode {
	private String topic;
	private String messageInfo;
	private String isBatch;
	private String operate;
	private int isReturned;
	private String isSync;
	private String mark;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}

	public void setIsBatch(String isBatch) {
		this.isBatch = isBatch;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setIsReturned(int isReturned) {
		this.isReturned = isReturned;
	}

	public String getIsSync() {
		return isSync;
	}

	public void setIsSync(String isSync) {
		this.isSync = isSync;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
