package com.meltavan.projects.kafka.message;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

import com.meltavan.projects.kafka.message.mode.MessageMode;

/**
 * Stand-in for the maker's Kafka message client: hands each message to a real Kafka broker
 * through kafka-clients. The broker address comes from the Spring wiring.
 */
public class MessageKClient {
	private final KafkaProducer<String, String> producer;

	public MessageKClient(String bootstrapServers) {
		Properties props = new Properties();
		props.put("bootstrap.servers", bootstrapServers);
		props.put("key.serializer", StringSerializer.class.getName());
		props.put("value.serializer", StringSerializer.class.getName());
		this.producer = new KafkaProducer<>(props);
	}

	/**
	 * Sends the message info under its mark as key; with isSync "1" it waits for the broker's
	 * acknowledgement. isSame is not used by this stand-in.
	 */
	public void Message(MessageMode messageMode, String isSame) throws Exception {
		ProducerRecord<String, String> record = new ProducerRecord<>(messageMode.getTopic(), messageMode.getMark(),
				messageMode.getMessageInfo());
		if ("1".equals(messageMode.getIsSync())) {
			producer.send(record).get();
		} else {
			producer.send(record);
		}
	}
}
