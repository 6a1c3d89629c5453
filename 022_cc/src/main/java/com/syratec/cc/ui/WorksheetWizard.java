/*
 * Steps the agent through a campaign's worksheet questions in a non-modal dialog that getDialog
 * builds on first use and close throws away. show(index) fills in the question's title and its
 * description, with the call's values put in. It also preloads a typed answer component from the
 * stored answer. next() stores the answer through storeAnswer, picks the following question with
 * nextIndex and pushes the current index on a history stack that back() pops. Each time show runs,
 * it works out from the stored answer whether this is the last question, and so whether Next or
 * Finish is enabled.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.WorksheetUtils;
import com.syratec.cc.ui.common.crmfieldtype.StringComponent;
import com.syratec.cc.ui.common.crmfieldtype.TypeException;
import com.syratec.cc.ui.common.crmfieldtype.TypeSettings;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponent;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponentFactory;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;
import com.syratec.util.StringFieldKeeper;
import com.syratec.util.Time;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Takes the agent through the questions of a campaign's worksheet, one at a time. The answers
 * are kept by question id as database text; an answer that matches a branching rule of its
 * question goes on with the question of the rule's index, any other with the next question. The
 * listener hears each answer given; the worksheet is finished when the agent finishes the last
 * question.
 */
public class WorksheetWizard {

    private static final Logger LOG = new Logger(WorksheetWizard.class);
    /** The result of {@link #close(int)} for a finished worksheet. */
    public static final int RESULT_FINISHED = 0;
    /** The result of {@link #close(int)} for a cancelled worksheet. */
    public static final int RESULT_CANCELLED = 1;

    /** What cancelling the wizard asks. */
    public enum CancelOption {
        /** The agent confirms the cancel. */
        CONFIRM,
        /** The wizard closes at once. */
        NO_CONFIRM
    }

    private final Frame parent;
    private final String campaignName;
    private final CancelOption cancelOption;
    private final List<PDQuestionValue> questions;
    /**
     * Keyed by question id in insertion order; seeded from the constructor's map and handed out
     * only as copies.
     */
    private final Map<Long, String> answers = new LinkedHashMap<Long, String>();
    private final StringFieldKeeper fieldKeeper;
    private final TypeSettings typeSettings;
    /**
     * Stack of the indexes shown before the current one, pushed by next() and popped by back(). It
     * is the path actually taken through the branches, not the list order.
     */
    private final Deque<Integer> history = new ArrayDeque<Integer>();
    private Runnable listener;
    private JDialog dialog;
    /**
     * Index into the sorted questions list; it stays -1 until the first show, which is how start()
     * knows the wizard has not been started.
     */
    private int current = -1;
    /**
     * Answer editor of the shown question, or null when the question has no data type and takes no
     * answer.
     */
    private TypedComponent component;
    private boolean finished;
    private boolean inProgress;

    private final JLabel questionName = new JLabel();
    private final JTextArea questionText = new JTextArea(4, 40);
    private final JPanel answerPanel = new JPanel(new BorderLayout());
    private JButton back;
    private JButton next;
    private JButton finish;

    public WorksheetWizard(Frame parent, String campaignName, CancelOption cancelOption,
            Collection<PDQuestionValue> worksheet, Map<Long, String> answers, StringFieldKeeper fieldKeeper,
            TypeSettings typeSettings) {
        this.parent = parent;
        this.campaignName = campaignName;
        this.cancelOption = cancelOption;
        this.questions = new ArrayList<PDQuestionValue>(worksheet);
        // Sorted once here; every index in this class, including current and the history entries,
        // refers to this sorted order.
        this.questions.sort(WorksheetUtils.createQuestionOrderComparator());
        if (answers != null) {
            this.answers.putAll(answers);
        }
        this.fieldKeeper = fieldKeeper;
        this.typeSettings = typeSettings;
    }

    /** Run after each answer the agent gives (and when the worksheet is finished). */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    /** The answers given so far, by question id. */
    public Map<Long, String> getAnswers() {
        return new LinkedHashMap<Long, String>(answers);
    }

    public boolean isFinished() {
        return finished;
    }

    /** Whether the wizard is open on a question. */
    public boolean isInProgress() {
        return inProgress;
    }

    public JDialog getDialog() {
        if (dialog == null) {
            createDialog();
        }
        return dialog;
    }

    /**
     * Opens the wizard: where the agent left it, or at the first question when it was not started
     * or is finished (the answers are kept and shown again).
     */
    public void start() {
        if (questions.isEmpty()) {
            return;
        }
        getDialog();
        // A finished worksheet starts again from the first question with a cleared history. The
        // answers map is kept, so earlier answers show again in their components.
        if (current < 0 || finished) {
            finished = false;
            history.clear();
            show(0);
        }
        inProgress = true;
        dialog.setVisible(true);
        dialog.toFront();
    }

    /** Closes the wizard ({@link #RESULT_FINISHED} or {@link #RESULT_CANCELLED}). */
    public void close(int result) {
        LOG.debug("close " + result);
        inProgress = false;
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            // Dropping the dialog makes the next getDialog or start build a new one with new
            // buttons.
            dialog = null;
        }
    }

    private void createDialog() {
        String title = com.syratec.cc.ui.i18n.agent.Strings.TITLE_WORKSHEET;
        dialog = new JDialog(parent, campaignName == null ? title : title + " - " + campaignName, false);
        // The close box goes through cancel(), which may ask for confirmation, instead of closing
        // the window directly.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        questionText.setEditable(false);
        questionText.setLineWrap(true);
        questionText.setWrapStyleWord(true);
        questionText.setOpaque(false);
        back = new JButton(new AbstractAction(Translator.getPureLabel(Strings.ACTION_WIZARD_BACK)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        next = new JButton(new AbstractAction(Translator.getPureLabel(Strings.ACTION_WIZARD_NEXT)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        finish = new JButton(new AbstractAction(Translator.getPureLabel(Strings.ACTION_WIZARD_FINISH)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });
        JButton cancel = new JButton(new AbstractAction(Translator.getPureLabel(Strings.ACTION_WIZARD_CANCEL)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);

        JPanel question = new JPanel(new BorderLayout(0, 5));
        question.add(questionName, BorderLayout.NORTH);
        question.add(new JScrollPane(questionText), BorderLayout.CENTER);
        question.add(answerPanel, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(0, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(question, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.setMinimumSize(new Dimension(450, 250));
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
    }

    private void show(int index) {
        current = index;
        PDQuestionValue q = questions.get(index);
        questionName.setText(q.getName());
        questionText.setText(fillFields(q.getDescription()));
        questionText.setCaretPosition(0);
        answerPanel.removeAll();
        component = createComponent(q);
        if (component != null) {
            try {
                // Stored answers are database text. One that the new component cannot read is
                // logged, and the component is still shown as created instead of failing the whole
                // question.
                String answer = answers.get(q.getId());
                if (answer == null) {
                    component.clear();
                } else {
                    component.setText(answer);
                }
            } catch (TypeException e) {
                LOG.warn("Stored answer does not read: " + answers.get(q.getId()), e);
            }
            answerPanel.add(component.getComponent(), BorderLayout.CENTER);
        }
        // Next or Finish is chosen from the answer already stored. If that answer branches to a
        // question, or another question follows in the list, Next is enabled; Finish is enabled
        // only when nextIndex returns -1.
        boolean last = nextIndex(index, answers.get(q.getId())) < 0;
        back.setEnabled(!history.isEmpty());
        next.setEnabled(!last);
        finish.setEnabled(last);
        // Enter presses whichever of Next or Finish is enabled.
        dialog.getRootPane().setDefaultButton(last ? finish : next);
        answerPanel.revalidate();
        // Packing again lets the dialog grow or shrink to fit the new answer component.
        dialog.pack();
        dialog.repaint();
    }

    private TypedComponent createComponent(PDQuestionValue q) {
        if (q.getDataType() == null) {
            return null;
        }
        try {
            return TypedComponentFactory.createWorksheetComponent(q.getDataType(), q.getFieldRestrictions(),
                    q.getViewType(), typeSettings);
        } catch (RuntimeException e) {
            LOG.warn("Question " + q.getName() + " is answered as text", e);
            return new StringComponent(typeSettings.isUnicodeAllowed());
        }
    }

    /** The text with the call's values in place of the field holders. */
    private String fillFields(String text) {
        if (text == null || fieldKeeper == null) {
            return text == null ? "" : text;
        }
        for (Object id : fieldKeeper.getIds()) {
            String holder = fieldKeeper.getFieldHolder(id);
            if (holder != null) {
                Object value = fieldKeeper.getValue(id);
                // The holder is used as a regular expression, while the value is quoted so that
                // characters such as '$' or '\' in it are inserted literally; a null value
                // replaces the holder with nothing.
                text = text.replaceAll(holder, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
            }
        }
        return text;
    }

    /** Stores the answer of the current question; false when it does not read. */
    private boolean storeAnswer() {
        if (component == null) {
            // A question without an answer component counts as answered, and nothing is stored or
            // reported for it.
            return true;
        }
        PDQuestionValue q = questions.get(current);
        String answer;
        try {
            answer = component.getText();
        } catch (TypeException e) {
            Five9OptionPane.showWarningDialog(dialog, Strings.INVALID_ANSWER_FOR_QUESTION + "\n" + e.getMessage());
            return false;
        }
        // An empty answer removes the entry instead of storing "", so nextIndex then sees null and
        // applies no branching rule.
        if (answer == null || answer.isEmpty()) {
            answers.remove(q.getId());
        } else {
            answers.put(q.getId(), answer);
        }
        // The listener runs after every successful store, including the one made by Finish, which
        // then runs it once more.
        if (listener != null) {
            listener.run();
        }
        return true;
    }

    /** The index of the question after the one with the answer; -1 after the last one. */
    private int nextIndex(int index, String answer) {
        PDQuestionValue q = questions.get(index);
        // Rules are tried in order, and the first one that matches and points to an existing
        // question wins; a rule whose target idx matches no question is passed over. For example,
        // answer "Yes" with a rule of value "Yes" and questionToJumpTo 7 returns the list position
        // of the question whose getIdx is 7.
        if (answer != null && q.getAnswerCriteria() != null) {
            for (AnswerCriteriaValue rule : q.getAnswerCriteria()) {
                if (rule.valueToCheck != null && matches(answer, String.valueOf(rule.valueToCheck))) {
                    for (int i = 0; i < questions.size(); i++) {
                        if (questions.get(i).getIdx() == rule.questionToJumpTo) {
                            return i;
                        }
                    }
                }
            }
        }
        // When no rule applies, the list order goes on; past the last entry the result is -1,
        // which marks this as the last question.
        return index + 1 < questions.size() ? index + 1 : -1;
    }

    /**
     * Whether the answer is the value of a rule; a date-time answer kept with its time zone is
     * compared in GMT, the form of the rules.
     */
    static boolean matches(String answer, String value) {
        if (answer.equals(value)) {
            return true;
        }
        try {
            // For example, an answer of 10:00:00.000-0800 on some day is formatted as 18:00:00.000
            // on the same day in GMT, and it matches a rule value written in that form. An answer
            // without a zone offset fails to parse and does not match.
            SimpleDateFormat zoned = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            gmt.setTimeZone(Time.getGmtTz());
            return gmt.format(zoned.parse(answer)).equals(value);
        } catch (ParseException e) {
            return false;
        }
    }

    private void next() {
        if (!storeAnswer()) {
            return;
        }
        // Branching uses the answer just stored, so a changed answer can send the agent down a
        // different path.
        int nextIndex = nextIndex(current, answers.get(questions.get(current).getId()));
        if (nextIndex < 0) {
            // The new answer made this the last question, so showing it again turns Next off and
            // Finish on without adding to history.
            show(current);
            return;
        }
        history.push(current);
        show(nextIndex);
    }

    private void back() {
        if (!history.isEmpty()) {
            // Back does not store the current question's answer; the previous question is shown
            // with the answer stored for it.
            show(history.pop());
        }
    }

    private void finish() {
        if (!storeAnswer()) {
            return;
        }
        // The stored answer now leads on to another question, so instead of finishing, the
        // question is shown again with Next enabled.
        if (nextIndex(current, answers.get(questions.get(current).getId())) >= 0) {
            show(current);
            return;
        }
        finished = true;
        if (listener != null) {
            listener.run();
        }
        close(RESULT_FINISHED);
    }

    private void cancel() {
        // With CONFIRM, any reply other than Yes, including closing the confirmation box, keeps
        // the wizard open; NO_CONFIRM closes at once. Answers stored so far stay in the map after
        // a cancel.
        if (cancelOption == CancelOption.CONFIRM && JOptionPane.showConfirmDialog(dialog,
                com.syratec.constants.client.MessageConstants.MSG_REALLY_CANCEL_THIS_WORKSHEET,
                com.syratec.constants.client.UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        close(RESULT_CANCELLED);
    }
}
