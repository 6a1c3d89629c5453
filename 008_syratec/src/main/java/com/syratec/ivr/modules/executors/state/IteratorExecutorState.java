/*
 * Tracks which row an iterator module is on and which module supplies its data, and reports each
 * change to DebugStateObserver. @Data supplies the getters, while the hand-written setters take
 * the place of Lombok's. Each of those setters builds a join point and calls the observer's
 * after-advice once the field is set. The explicit annotations with callSuper make equals,
 * hashCode and toString include the base state.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugStateObserver;
import com.syratec.ivr.common.Module;
import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IteratorExecutorState extends BaseExecutorState {

    /**
     * Row number.
     */
    @Expose
    private int row = -1;

    /**
     * Data source module name.
     */
    @Expose
    private String moduleDataSource;

    /**
     * Join points reported to the debug state observer after the setters run.
     */
    private static JoinPoint.StaticPart setRowJoinPoint;
    private static JoinPoint.StaticPart setModuleDataSourceJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Creates new instance for given listener and module.
     */
    public IteratorExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        // Public, unlike the package-private constructors of the other states here, so code
        // outside this package can create it; row starts at -1 until setRow is called.
        super(listener, module);
    }

    /**
     * @param row row number.
     */
    public void setRow(final int row) {
        // The int is boxed with Conversions.intObject because join point arguments are passed as
        // objects.
        JoinPoint point = Factory.makeJP(setRowJoinPoint, this, this,
                Conversions.intObject(row));
        try {
            this.row = row;
        } finally {
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    /**
     * @param moduleDataSource data source module name.
     */
    public void setModuleDataSource(final String moduleDataSource) {
        JoinPoint point = Factory.makeJP(setModuleDataSourceJoinPoint, this, this, moduleDataSource);
        try {
            this.moduleDataSource = moduleDataSource;
        } finally {
            DebugStateObserver.aspectOf().ajc$after$com_syratec_aop_DebugStateObserver$1$28d15df1(point);
        }
    }

    /**
     * Builds one static descriptor per setter, both from the same Factory tied to this class.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("IteratorExecutorState.java", IteratorExecutorState.class);
        setRowJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setRow", "com.syratec.ivr.modules.executors.state.IteratorExecutorState",
                "int", "row", "", "void"), 31);
        setModuleDataSourceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setModuleDataSource",
                "com.syratec.ivr.modules.executors.state.IteratorExecutorState", "java.lang.String", "moduleDataSource",
                "", "void"), 41);
    }

}
