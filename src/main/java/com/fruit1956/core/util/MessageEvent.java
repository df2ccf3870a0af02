/*
 * Message carrier posted through EventBus; PrintServiceTest's subscriber reads only the type, such
 * as printOver.
 */
package com.fruit1956.core.util;

/**
 * EventBus消息，type为消息类型，content为内容
 */
public class MessageEvent {

    private String type;
    private String content;

    public MessageEvent(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
