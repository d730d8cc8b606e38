/*
 * Read-only holder for the agent-info response: one wrapper object around an AgentBean with four
 * strings. Nothing in this class sets the fields, so they stay null until deserialization fills
 * them.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 委托代理人信息（getagentinfo 的返回值）。没有代理人时 agent 为 null。
 */
public class AgentInfo {

    private AgentBean agent;

    public AgentBean getAgent() {
        return agent;
    }

    public static class AgentBean {
        private String agentName;
        private String certificateNo;
        private String certificateType;
        private String mobile;

        public String getAgentName() {
            return agentName;
        }

        public String getCertificateNo() {
            return certificateNo;
        }

        public String getCertificateType() {
            return certificateType;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
