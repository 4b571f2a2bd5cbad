package guide.metadata;

import java.util.Map;

import actionlog.ActionLogRecord;

/**
 * Detail values of a program, merged into its {@link ProgramRecord}.
 */
public final class Detail extends ActionLogRecord {

    public Detail() {
    }

    public Detail(Map<String, Object> map) {
        super(map);
    }
}
