/*
 * Holds the IM server settings the server returns: heartbeat values, TCP, WS and WSS ports, a
 * domain, node strings and backoff parameters. The response wraps a single Data object, and Data
 * holds the Backoff object, so callers reach backoff through getData().getBackoff(). Every value
 * is stored as set and returned as is, with no checks or defaults beyond Java's zero and null.
 */
package com.welriza.app.bean.im;

import java.io.Serializable;

import base.BaseResponse;

public class IMServerResponse extends BaseResponse{

    /**
     * Null until set, so callers must check it before reading settings.
     */
    private Data data;

    public Data getData() {
        return data;
    }
    public static class Data implements Serializable{

        /**
         * heartbeat and heartbeat_max are separate ints, and this class does not enforce any order
         * between them.
         */
        private int heartbeat;
        private int heartbeat_max;
        private int tcp_port;
        private int ws_port;
        private int wss_port;
        private String domain;
        private Backoff backoff;
        private String[] nodes;

        public Backoff getBackoff() {
            return backoff;
        }

        public String getDomain() {
            return domain;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public int getHeartbeat_max() {
            return heartbeat_max;
        }

        /**
         * Returns the stored array itself, so changes a caller makes to it are seen by later
         * callers.
         */
        public String[] getNodes() {
            return nodes;
        }

        public int getTcp_port() {
            return tcp_port;
        }

        public int getWs_port() {
            return ws_port;
        }

        public int getWss_port() {
            return wss_port;
        }

        public void setBackoff(Backoff backoff) {
            this.backoff = backoff;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setHeartbeat(int heartbeat) {
            this.heartbeat = heartbeat;
        }

        public void setHeartbeat_max(int heartbeat_max) {
            this.heartbeat_max = heartbeat_max;
        }

        public void setNodes(String[] nodes) {
            this.nodes = nodes;
        }

        public void setTcp_port(int tcp_port) {
            this.tcp_port = tcp_port;
        }

        public void setWs_port(int ws_port) {
            this.ws_port = ws_port;
        }

        public void setWss_port(int wss_port) {
            this.wss_port = wss_port;
        }

    }

    /**
     * Backoff settings: integer base_dealy and max_dealy, and float factor and jitter. Nothing
     * here computes a delay from them.
     */
    public static class Backoff implements Serializable{

        private int base_dealy;
        private float factor;
        private float jitter;
        private int max_dealy;

        public int getBase_dealy() {
            return base_dealy;
        }

        public float getFactor() {
            return factor;
        }

        public float getJitter() {
            return jitter;
        }

        public int getMax_dealy() {
            return max_dealy;
        }

        public void setBase_dealy(int base_dealy) {
            this.base_dealy = base_dealy;
        }

        public void setFactor(float factor) {
            this.factor = factor;
        }

        public void setJitter(float jitter) {
            this.jitter = jitter;
        }

        public void setMax_dealy(int max_dealy) {
            this.max_dealy = max_dealy;
        }
    }

    public void setData(Data data) {
        this.data = data;
    }
}
