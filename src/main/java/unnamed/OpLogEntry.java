/*
 * One operation record holding opcode, start and end times, result and package name, rendered
 * through LogEntryBase with type "oplog".
 */
package unnamed;

import android.content.Context;

public class OpLogEntry extends LogEntryBase {
    protected long endTime;
    protected String opCode;
    /**
     * Calls the base version explicitly because getPackageName is overridden here. Field
     * initializers run after the base constructor, so context is already set at this point.
     */
    private String packageName = super.getPackageName();
    protected String result;
    private long startTime;

    public OpLogEntry(Context context) {
        super(context);
    }

    public void setOpCode(String OpCode) {
        this.opCode = OpCode;
    }

    /**
     * Zero or a negative value means "use now". setEndTime differs: only a negative value means
     * now, and zero is kept and formats as the epoch instant.
     */
    public void setStartTime(long time) {
        if (time > 0) {
            this.startTime = time;
        } else {
            this.startTime = System.currentTimeMillis();
        }
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setEndTime(long time) {
        if (time >= 0) {
            this.endTime = time;
        } else {
            this.endTime = System.currentTimeMillis();
        }
    }

    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    public String getOpCode() {
        return this.opCode;
    }

    public String getResult() {
        return this.result;
    }

    @Override
    protected String getPackageName() {
        return this.packageName;
    }

    @Override
    protected String getLogType() {
        return "oplog";
    }

    /**
     * The extra fields come after the base fields, giving the order type, usedapp, apcode,
     * version, df, opcode, starttime, endtime, result. A null opcode or result is left out.
     */
    @Override
    public void fillCommonFields() {
        super.fillCommonFields();
        putField("opcode", getOpCode());
        putField("starttime", formatTime(this.startTime));
        putField("endtime", formatTime(this.endTime));
        putField("result", getResult());
    }
}
