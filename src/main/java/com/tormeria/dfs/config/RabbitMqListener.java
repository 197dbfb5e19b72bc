/*
 * Declares the RabbitMQ topology and a consumer for file service messages. A topic exchange is
 * bound to a durable queue with the "#" pattern, so every routing key published to that exchange
 * lands in the queue. The listener container reads that queue by name with one to two consumers
 * and manual acknowledgement. Each message is logged as UTF-8 text, with "dfs.update" told apart
 * from other keys, and is then acknowledged.
 */
package com.tormeria.dfs.config;

import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.api.ChannelAwareMessageListener;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * rabbit-mq 消费者
 */
@Component
public class RabbitMqListener {

	private static final Logger log = LoggerFactory.getLogger(RabbitMqListener.class);
	//监听路由器: DFS服务通道
	private final String LISTEN_KEY_DFS_UPDATE="dfs.update";
	@Autowired
	private ConnectionFactory connectionFactory;

	/**
	 * 交换机、队列及绑定: 所有routingKey都投递到监听队列
	 */
	@Bean
	public TopicExchange dfsExchange() {
		return new TopicExchange("by-fastdfs-topic");
	}

	@Bean
	public Queue dfsQueue() {
		return new Queue("by-dfs-queue", true);
	}

	@Bean
	public Binding dfsBinding() {
		// Calling the @Bean methods here returns the container-managed singletons, since Spring
		// proxies configuration-style bean methods; "#" matches zero or more words, hence every
		// key.
		return BindingBuilder.bind(dfsQueue()).to(dfsExchange()).with("#");
	}

	/**
	 * 绑定 一个队列 配置
	 */
	@Bean
	public SimpleMessageListenerContainer container() {
		// The queue name must match the one declared in dfsQueue, or the container will listen to
		// a different queue.
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
		//监听的队列名
		container.setQueueNames("by-dfs-queue");
		//向监听器暴露通道
		container.setExposeListenerChannel(true);
		//并发注册的最大消费者数量
		container.setMaxConcurrentConsumers(2);
		//初始并发消费者数量
		container.setConcurrentConsumers(1);
		//签收模式为MANUAL：手动签收 ，默认 ：AUTO 自动签收
		container.setAcknowledgeMode(AcknowledgeMode.MANUAL);
		//监听事件
		container.setMessageListener((ChannelAwareMessageListener) (message, channel) ->{
			// Both branches only log the body; neither changes state.
			String routingKey = message.getMessageProperties().getReceivedRoutingKey();
			byte[] body = message.getBody();
			log.info("文件上传===开始---routingKey:{}", routingKey);
			// 处理消息
			if(LISTEN_KEY_DFS_UPDATE.equals(routingKey)){
				log.info("处理update" + new String(body, StandardCharsets.UTF_8));
			} else{
				log.info("未知的routingKey" + new String(body, StandardCharsets.UTF_8));
			}
			//确认消息消费了
            channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);

        });
		// Every message is acknowledged after logging whatever its routing key, and false acks
		// only this delivery tag rather than all earlier ones.
		return container;
	}
	
}
