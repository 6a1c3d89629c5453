package com.syratec.inf.recording.export.interfaces;

import com.syratec.cc.cav.CAVValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;

/**
 * Builds the text shown for a file name pattern: constant text as it is, "/" for a path
 * separator, and the name of each variable in braces, e.g. "{Recording_AgentName}/{First Name}".
 * A CAV is shown with its group name, "{Group.Name}".
 */
public class FilenamePatternToString implements FilenamePatternItemVisitor {

    /**
     * Collects text across the visits. result never resets it, so use one instance per pattern.
     */
    private final StringBuilder sb = new StringBuilder();

    @Override
    public void literal(Literal literal) {
        // A null literal adds nothing.
        if (literal.getValue() != null) {
            sb.append(literal.getValue());
        }
    }

    @Override
    public void pathSeparator(PathSeparator pathSeparator) {
        sb.append(FilenamePattern.PATH_SEPARATOR);
    }

    @Override
    public void recordingVar(RecordingVar recordingVar) {
        variable(recordingVar.getVariable() == null ? null : recordingVar.getVariable().getName());
    }

    @Override
    public void contactField(ContactField contactField) {
        CRMFieldInfoLight field = contactField.getVariable();
        variable(field == null ? null : field.getName());
    }

    @Override
    public void callVariable(CallVariable callVariable) {
        CAVValue cav = callVariable.getVariable();
        if (cav == null) {
            variable(null);
        } else if (cav.getCavGroup() != null) {
            // Example: a CAV "Name" in group "Group" gives "{Group.Name}".
            variable(cav.getCavGroup().getName() + "." + cav.getName());
        } else {
            variable(cav.getName());
        }
    }

    private void variable(String name) {
        // A missing variable prints as "{?}", so the text still shows where the variable stood.
        sb.append('{').append(name == null ? "?" : name).append('}');
    }

    public String result() {
        return sb.toString();
    }
}
