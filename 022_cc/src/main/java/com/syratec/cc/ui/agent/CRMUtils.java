/*
 * Static helpers for the agent CRM UI. One builds a title suffix giving the position of the task's
 * record among the loaded records. The other pairs worksheet questions with their answers as
 * formatted WorksheetItem entries. getWorksheetItems sorts a copy of the questions by worksheet
 * question order and formats each answer with the default time zone and the supplied phone format.
 * The class has a private constructor and cannot be instantiated.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.WorksheetUtils;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CRMLoader;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Level;

public class CRMUtils {
    private static final Logger LOG = new Logger(CRMUtils.class);

    private CRMUtils()	{}

    /**
     * Returns the prefix alone when no suffix applies; otherwise it joins the two with ". ", so
     * prefix "Record" and suffix S give "Record. S".
     */
    public static String getSelectedTitle(String prefix, AgentTask task) {
        String suffix = getSelectedSuffix(task);
        if (suffix == null) {
            return prefix;
        }
        return prefix + ". " + suffix;
    }

    /**
     * Same as the four-argument form, with forUI set to false.
     */
    public static List<WorksheetItem> getWorksheetItems(
        Collection<PDQuestionValue> questions, 
        Map<Long,String> worksheetAnswers, 
        PhoneUtils.NumberFormat nf)
    {
        return getWorksheetItems(questions, worksheetAnswers, nf, false);
    }

    public static List<WorksheetItem> getWorksheetItems(
        Collection<PDQuestionValue> questions, 
        Map<Long, String> worksheetAnswers, 
        PhoneUtils.NumberFormat nf,
        boolean forUI)
    {
        LOG.entering(Level.TRACE, "getWorksheetItems", new Object[]{questions, worksheetAnswers});
        
        // A null question collection or a null answers map gives null rather than an empty list,
        // which callers pass on as a null worksheet.
        if (questions == null || worksheetAnswers == null)
        {
            return null;
        }
        
        // The questions are copied before sorting, so the caller's collection is left in its own
        // order.
        List<PDQuestionValue> questionsSorted = new ArrayList<>(questions);
        Collections.sort(questionsSorted, WorksheetUtils.createQuestionOrderComparator());
        
        List<WorksheetItem> worksheetItems = new ArrayList<>(questionsSorted.size());
        for (PDQuestionValue questionValue : questionsSorted) {
            // A question with no entry in the map gets a null answer, which still goes to the
            // formatter. Every question therefore yields exactly one item.
            String answer = worksheetAnswers.get(questionValue.getId());
            worksheetItems.add(new WorksheetItem(
                questionValue.getName(), 
                questionValue.getDescription(), 
                WorksheetUtils.getFormattedAnswer(questionValue, answer, TimeZone.getDefault(), nf, forUI)));
        }
        return worksheetItems;
    }

    /**
     * No suffix is produced when there is no task or at most one record is loaded.
     */
    private static String getSelectedSuffix(AgentTask task) {
        if(task == null || task.getCRMLoader().getRecords().size() <= 1) {
            return null;
        }

        CRMLoader crmLoader = task.getCRMLoader();
        Collection<CRMRecordValue> loaded = crmLoader.getRecords();
        boolean hasMore = crmLoader.hasMoreMorecords();
        int number = loaded.size();
        // The "more" pattern is chosen when the loader reports further records beyond those
        // loaded.
        String pattern = hasMore ? Strings.TEXT_CRM_RECORDS_N_OF_M_MORE : Strings.TEXT_CRM_RECORDS_N_OF_M;
        // idx becomes the 1-based position of the task's record among the loaded records. For
        // example, with records A, B and C loaded and the task on B, idx is 2 and the pattern
        // receives 2 and 3. If the id is not found, idx ends at size + 1 and null is returned.
        int idx = 1;
        Long id = task.getCRMRecordID();
        for (CRMRecordValue record : loaded) {
            if(record.getRecordID().equals(id)) {
                break;
            }
            ++idx;
        }
    
        return idx > loaded.size() ? 
                null : 
                MessageFormat.format( pattern, idx, number);
    }

    /**
     * Immutable holder. name is the question's short name, question is its description text, and
     * answer is the already formatted answer.
     */
    public static class WorksheetItem
    {
        private final String name;
        private final String question;
        private final String answer;
    
        public WorksheetItem(String name, String question, String answer)
        {
            this.name = name;
            this.question = question;
            this.answer = answer;
        }
    
        public String getName()
        {
            return name;
        }
    
        public String getAnswer()
        {
            return answer;
        }
        
        public String getQuestion()
        {
            return question;
        }
        
        @Override
        public String toString()
        {
            return "name: " + name + "; question: " + question + "; answer: " + answer;
        }
    }
}
