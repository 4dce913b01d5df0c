package com.pb.spectrum.fcc.job;

/**
 * A started process flow: its definition, the id and number the server gave it, and its state.
 */
public class ProcessFlowResultResult {
    private String processFlowDefinitionId;
    private String processId;
    private int processNum;
    private String status;

    public ProcessFlowResultResult(String processFlowDefinitionId, String processId, int processNum) {
        this.processFlowDefinitionId = processFlowDefinitionId;
        this.processId = processId;
        this.processNum = processNum;
    }

    public String getProcessFlowDefinitionId() {
        return processFlowDefinitionId;
    }

    public String getProcessId() {
        return processId;
    }

    public int getProcessNum() {
        return processNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
