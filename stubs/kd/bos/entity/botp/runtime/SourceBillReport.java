/* Stand-in for the host platform's conversion report of one source bill, not the host itself. */
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private final String failMessage;

    public SourceBillReport(String failMessage) {
        this.failMessage = failMessage;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
