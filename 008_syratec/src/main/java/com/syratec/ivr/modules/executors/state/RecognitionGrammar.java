/*
 * Pairs a content array and a grammar array by index into Gson-exposable value objects.
 */
package com.syratec.ivr.modules.executors.state;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RecognitionGrammar {
    public static List<RecognitionGrammar> fromRecognizeData(String[] content, String[] grammar) {
        final List<RecognitionGrammar> grammars = new ArrayList<>();

        // Entries beyond the shorter array are dropped: three contents and two grammars give two
        // pairs.
        final int minSize = Math.min(content.length, grammar.length);

        for (int i = 0; i < minSize; i++) {
            grammars.add(new RecognitionGrammar(content[i], grammar[i]));
        }

        return grammars;
    }

    @Expose
    private String content;

    @Expose
    private String grammar;
}
