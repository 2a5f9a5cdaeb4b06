/*
 * Tracks a job: its name, the command it runs and where, its owner, queue, runner and priority
 * label, its log path, state, exit code and notes, and when it was queued. Each setter assigns its
 * argument as given. Every field except queuedAt is public, so callers can also write fields
 * directly and skip the setters.
 */
package app.records;

public class JobRecord {
    long queuedAt;
    public String priorityLabel;
    public String runner;
    public String workDir;
    public String command;
    public String jobQueue;
    public String notes;
    public String jobOwner;
    /**
     * Kept as a String, so it stays null until setExitCode runs, where a numeric field would
     * default to 0. Nothing here converts or validates it.
     */
    public String exitCode;
    public String logPath;
    public String state;
    public String jobName;

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setExitCode(String exitCode) {
        this.exitCode = exitCode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setQueuedAt(long queuedAt) {
        this.queuedAt = queuedAt;
    }

    public void setJobOwner(String jobOwner) {
        this.jobOwner = jobOwner;
    }

    public void setJobQueue(String jobQueue) {
        this.jobQueue = jobQueue;
    }

    public void setRunner(String runner) {
        this.runner = runner;
    }

    public void setPriorityLabel(String priorityLabel) {
        this.priorityLabel = priorityLabel;
    }

    public void setState(String state) {
        this.state = state;
    }

}
