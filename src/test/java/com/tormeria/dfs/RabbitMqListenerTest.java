/*
 * Checks the RabbitMQ listener through captured console output. dfs.update messages are handled,
 * any other key is logged as unknown, and both are acknowledged, so the queue is empty once the
 * consumer stops.
 */
package com.tormeria.dfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class RabbitMqListenerTest extends DfsTestSupport {

    @Autowired
    private SimpleMessageListenerContainer container;

    @Autowired
    private AmqpAdmin amqpAdmin;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    private String send(String msg, String routingKey) {
        // POSTs to /sendmsg with msg and routingkey as query values; the service answers
        // 'success'.
        return rest.postForObject("/sendmsg?msg={msg}&routingkey={key}", null, String.class, msg, routingKey);
    }

    @Test
    void handlesUpdateLogsUnknownKeysAndAcknowledgesBoth(CapturedOutput output) throws InterruptedException {
        // The nanoTime suffixes keep these checks from matching lines printed for earlier
        // messages.
        String update = "update-" + System.nanoTime(), unknown = "unknown-" + System.nanoTime();
        assertEquals("success", send(update, "dfs.update"));
        assertEquals("success", send(unknown, "dfs.other"));
        // the same keys sent straight to the exchange, without /sendmsg's 30 s expiration
        rabbitTemplate.convertAndSend("by-fastdfs-topic", "dfs.update", "ack-" + update);
        rabbitTemplate.convertAndSend("by-fastdfs-topic", "dfs.other", "ack-" + unknown);
        // Waits up to 100 polls of 100 ms, about 10 s, for the last message sent, then checks the
        // others.
        for (int i = 0; i < 100 && !output.getOut().contains("未知的routingKeyack-" + unknown); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.getOut().contains("处理update" + update));
        assertTrue(output.getOut().contains("未知的routingKey" + unknown));
        assertTrue(output.getOut().contains("处理updateack-" + update));
        // a message left unacknowledged goes back to the queue when the consumer stops
        container.stop();
        try {
            // Reads the queue depth while no consumer runs. The container restarts in finally so
            // that later tests still consume.
            assertEquals(0, amqpAdmin.getQueueProperties("by-dfs-queue").get(RabbitAdmin.QUEUE_MESSAGE_COUNT));
        } finally {
            container.start();
        }
    }
}
