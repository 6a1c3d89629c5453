package com.syratec.cc.interfaces;

import lombok.Data;

/**
 * A text key of an application (its texts are translated per locale): the key's id and the key the
 * application uses for the text.
 */
@Data
public class TextKeyAppValue {

    private final long id;
    private final String uiKey;

    public TextKeyAppValue(long id, String uiKey) {
        this.id = id;
        this.uiKey = uiKey;
    }
}
