package com.syratec.cc.interfaces;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers on the worksheet (questions) of a campaign and the answers given to it.
 */
public final class WorksheetUtils {

    private WorksheetUtils() {
    }

    /**
     * Orders questions as the worksheet shows them: by their index, then by id.
     */
    public static Comparator<PDQuestionValue> createQuestionOrderComparator() {
        // Equal indexes are ordered by id, so the result does not depend on the input order.
        // Questions with a null id come first among them.
        return Comparator.comparingInt(PDQuestionValue::getIdx)
                .thenComparing(PDQuestionValue::getId, Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    /**
     * Whether the campaign has a worksheet: at least one question.
     */
    public static boolean doesWorksheetExist(Collection<PDQuestionValue> questions) {
        // A null collection and an empty one both mean there is no worksheet.
        return questions != null && !questions.isEmpty();
    }

    /**
     * The answer to the question as text.
     *
     * @param answer the answer as stored; null when the question was not answered
     * @param forUI  true gives the answer as it is shown to the user (formatted by the question's
     *               data type, e.g. the item values of a set instead of their ids); false gives it
     *               as stored
     * @return the text, or null for no answer; an answer that does not read as a value of the
     * question's type is given as stored
     */
    public static String getFormattedAnswer(PDQuestionValue question, String answer, TimeZone tz,
                                            PhoneUtils.NumberFormat nf, boolean forUI) {
        // When forUI is false, question, tz and nf are not used at all, so they may be null.
        if (answer == null || !forUI) {
            return answer;
        }
        try {
            // The formatter's value type depends on the data type. The cast holds because
            // convertFromDB's result goes straight back into the same formatter.
            @SuppressWarnings("unchecked")
            Formatter<Object> formatter = (Formatter<Object>) FormatterFactory.create(question.getDataType(),
                    question.getFieldRestrictions(), tz, nf);
            return formatter.formatToUI(formatter.convertFromDB(answer));
        } catch (ValidateException | RuntimeException e) {
            return answer;
        }
    }

    /**
     * The answers by question name, in worksheet order, as they are shown to the user; questions
     * without an answer are left out.
     *
     * @param answers answers as stored, by question id
     */
    public static Map<String, String> getWorksheetWithQuestionNames(Map<Long, String> answers,
                                                                    List<PDQuestionValue> questions, TimeZone tz,
                                                                    PhoneUtils.NumberFormat nf) {
        // The LinkedHashMap keeps the sorted order. If two questions share a name, the later
        // answer replaces the earlier one but keeps the first one's position.
        Map<String, String> worksheet = new LinkedHashMap<>();
        // Sorting happens on the stream, so the given list is left unchanged.
        questions.stream().sorted(createQuestionOrderComparator()).forEach(question -> {
            String answer = answers.get(question.getId());
            if (answer != null) {
                worksheet.put(question.getName(), getFormattedAnswer(question, answer, tz, nf, true));
            }
        });
        return worksheet;
    }
}
