// Stand-in for the EaseMob chat SDK's message body: the content part of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
