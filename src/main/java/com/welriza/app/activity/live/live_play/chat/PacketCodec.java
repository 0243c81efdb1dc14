/*
 * Static helpers that read and write fixed-width big-endian integer fields, slice byte ranges and
 * join a header with a body into one packet. readField and writeField undo each other for the same
 * offset and length. writeField returns the next free offset, so header fields can be written one
 * after another by chaining its result.
 */
package com.welriza.app.activity.live.live_play.chat;

/**
 * IM 二进制帧的编解码：包头各字段按大端序读写（包长4、头长2、版本2、操作4、序号4），包体跟在包头之后。
 */
class PacketCodec {

    /**
     * 从 offset 起读取 length 个字节的大端无符号整数
     */
    static long readField(byte[] data, int offset, int length) {
        long value = 0L;
        for (int i = 0; i < length; i++) {
            // Each step shifts the value one byte left and ORs in the next byte. The 0xFF mask
            // stops a negative byte from sign-extending. For the bytes 0x01 0x02, value becomes 1,
            // then 258.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * 把 value 以大端序写入 buffer 的 offset 处，占 length 个字节，返回写完后的下一个位置
     */
    static int writeField(byte[] buffer, long value, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            // Writing from the last byte backwards puts the lowest byte at the highest address.
            // Writing 258 in 2 bytes stores 0x02 at offset+1 and 0x01 at offset. Bits beyond
            // length bytes are dropped.
            buffer[offset + i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return offset + length;
    }

    /**
     * 取包尾的 length 个字节（包体）
     */
    static byte[] copyBytes(byte[] data, int length) {
        // The body is the tail of the array. A length larger than data.length gives a negative
        // offset, so copyRange returns null.
        return copyRange(data, data.length - length, length);
    }

    /**
     * 取从 offset 起的 length 个字节，越界时返回 null
     */
    static byte[] copyRange(byte[] data, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > data.length) {
            return null;
        }
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    /**
     * 包头与包体拼成一个完整的包
     */
    static byte[] buildPacket(byte[] header, byte[] body) {
        byte[] packet = new byte[header.length + body.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, body.length);
        return packet;
    }
}
