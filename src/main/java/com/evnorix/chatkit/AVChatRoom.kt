package com.evnorix.chatkit

import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo
import com.netease.nimlib.sdk.avchat.model.AVChatData

/**
 * 功能: 加入房间；init 登记结果处理（404 房间不存在）
 */
fun joinRoom(roomName: String, init: _AVChatCallback<AVChatData>.() -> Unit) =
        AVChatManager.getInstance().joinRoom2(roomName, _AVChatCallback<AVChatData>().apply(init))

/**
 * 功能: 以房间名加入房间（JVM 名另取，免与上面的 joinRoom 冲突）
 */
@JvmName("joinRoomNamed")
fun String.joinRoom(init: _AVChatCallback<AVChatData>.() -> Unit) = joinRoom(this, init)

/**
 * 功能: 创建房间，ext 为附加信息（417 房间已存在）
 */
fun createRoom(roomName: String, ext: String, init: _AVChatCallback<AVChatChannelInfo>.() -> Unit) =
        AVChatManager.getInstance().createRoom(roomName, ext, _AVChatCallback<AVChatChannelInfo>().apply(init))

/**
 * 功能: 向房间内其他成员发送一字节控制命令
 */
fun sendControlCommand(chatId: Long, command: Byte, init: _AVChatCallback<Void?>.() -> Unit) =
        AVChatManager.getInstance().sendControlCommand(chatId, command, _AVChatCallback<Void?>().apply(init))
