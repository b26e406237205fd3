/*
 * Measures the offset between this device's clock and an NTP server with one UDP exchange, and
 * keeps the corrected time. requestTime() builds a 48-byte client packet carrying the local send
 * time and sends it. The same buffer then takes the reply, and replies that are not from a server
 * or have an unusable stratum are rejected. The four timestamps are combined into a clock offset.
 * Only a success updates the stored time that getNtpTime() returns: it is 0 before any success,
 * and a failure keeps the previous value. The private helpers convert between Java milliseconds
 * and the protocol's big-endian timestamps of 32 bits of seconds and 32 bits of fraction.
 */
package com.symerex.client.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP (RFC 4330) client: asks a time server once and keeps the time it computed.
 */
public class SntpClient {
    private static final Logger logger = LoggerFactory.getLogger(SntpClient.class);

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_VERSION = 3;
    /**
     * Byte offsets of the three 8-byte timestamps in the packet. The server copies our transmit
     * timestamp into the originate field of its reply.
     */
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900-01-01 (NTP epoch) to 1970-01-01 (Java epoch).
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;

    /**
     * Sends one request to the host and waits up to timeout ms for the reply.
     *
     * @return true when a valid reply came and getNtpTime() holds the time it gives
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The receive below throws after this many ms without a reply, and the catch turns
            // that into false. A timeout of 0 would wait with no limit.
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The first byte holds mode 3 in the low three bits and version 3 in bits 3 to 5, so
            // it is 3 | 24 = 27. The leap indicator stays 0.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            // Only the transmit timestamp is set; the rest of the packet stays zero.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));

            // The reply overwrites the request bytes in the same buffer, so the reads below see
            // only the server's packet.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // Taken right after the receive, so the offset below refers to the moment the reply
            // arrived.
            long responseTime = System.currentTimeMillis();

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            // The mode must be server (4). Stratum 0 and any stratum above 15 are refused.
            if (mode != NTP_MODE_SERVER || stratum == 0 || stratum > 15) {
                logger.warn("invalid reply from {}: mode {} stratum {}", host, mode, stratum);
                return false;
            }
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // All four times are in ms. For a server 100 ms ahead with 20 ms of delay each way:
            // originate 0, receive 120, transmit 125 and response 45 give ((120 - 0) + (125 - 45))
            // / 2 = 100. The delay cancels out when both directions take equally long.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            // The corrected time at the moment the reply arrived, 45 + 100 = 145 in that example.
            // It is a snapshot and does not advance afterwards.
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            logger.debug("request to {} failed: {}", host, e.toString());
            return false;
        } finally {
            // Runs on every path, including the early return after an invalid reply.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Time in ms since 1970 that the last successful requestTime() computed, at the moment its
     * reply came.
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    private static long read32(byte[] buffer, int offset) {
        // Reads an unsigned big-endian 32-bit value. Masking each byte with 0xffL stops sign
        // extension, so bytes FF FF FF FF give 4294967295, not -1.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // Seconds are moved from the NTP epoch to the Java epoch and turned into ms. The fraction
        // counts units of 2^-32 s, so multiplying by 1000 and shifting right by 32 gives ms:
        // 0x80000000 becomes 500. The product stays below 2^42, so nothing overflows.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // The inverse of readTimeStamp: 500 ms becomes a fraction of 500 * 2^32 / 1000 =
        // 0x80000000.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        // Fills each 4-byte field from its last byte backwards while shifting right, so both
        // fields end up big-endian. The byte cast keeps only the low 8 bits of each value.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
