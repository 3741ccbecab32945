/*
 * Request body for posting a chat message; the constructor wraps the text so it is serialized as
 * chat.message.
 */
package com.telraren.eitvcloudapi.network.requests.posts.chat;

public class ChatData {

    public ChatDataBody chat;

    public ChatData(String message) {
        chat = new ChatDataBody(message);
    }

    public class ChatDataBody {
        public String message;

        public ChatDataBody(String message) {
            this.message = message;
        }
    }
}
