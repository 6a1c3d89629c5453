/*
 * Shows one agent's statistics in a window with three pie-chart tabs (call types, dispositions and
 * campaigns) and a Close button. The constructor builds each tab from the counters in the
 * AgentStatsValue. Each panel method turns ids into display names, merges and trims them with
 * extractLargestValues, fills a DefaultPieDataset and wraps a JFreeChart in a ChartPanel. When a
 * counter is null or empty, the tab shows a centred no-data label instead. Every chart gets its
 * titles from createTitles, which reads the time range from SettingsManager, and all three use the
 * timestamp in `now`.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.UIUtils;
import com.syratec.util.Getter;
import com.syratec.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;

public class StaticAgentStatsFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Smaller plain font used for the date and time-range subtitles under each chart heading.
     */
    static final Font SUBTITLE_FONT = new Font(GenericConstants.CON_SANSERIF_FONT, Font.PLAIN, 10);

    /**
     * Each dataset stays null until its panel method finds data, so a tab showing the no-data
     * label leaves its field null.
     */
    DefaultPieDataset callTotalsPD = null;
    DefaultPieDataset dispoTotalsPD = null;
    DefaultPieDataset campaignTotalsPD = null;
    /**
     * Field initializers run before the constructor body, so this time exists before any tab is
     * built and all three charts show the same moment.
     */
    Date now = new Date(System.currentTimeMillis());

    public StaticAgentStatsFrame(
            String username,
            AgentStatsValue asv,
            UserFormat uf,
            SupervisorObjectsCache objectsCache) {

        // The window title joins the short time-range text from the current settings with the
        // username; it is read once here and not refreshed afterwards.
        setTitle(MessageFormat.format(Strings.CAPTION_STATISTICS_CHART,
                new Object[] {
                        getCurrentTimeRange(),
                        username }));

        // Closing through the window frame disposes the frame, which matches what the Close button
        // does.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        final JTabbedPane tabPane = new JTabbedPane();
        // Every tab is built from the same asv, in a fixed order: call totals, then dispositions,
        // then campaigns.
        tabPane.addTab(UIConstants.TAB_CALL_TOTALS, createCallTotalsPanel(username, asv, uf));
        tabPane.addTab(
                UIConstants.TAB_DISPOSITION_TOTALS,
                createDispositionTotalsPanel(username, asv, uf, objectsCache));
        tabPane.addTab(
                UIConstants.TAB_CAMPAIGN_TOTALS,
                createCampaignTotalsPanel(username, asv, uf, objectsCache));


        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        panel.add(tabPane);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        // pack() below sizes the window from this preferred size of 640x480 plus the border.
        panel.setPreferredSize(new Dimension(640, 480));

        getContentPane().add(panel);
        pack();
    }

    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton button = new JButton(UIConstants.BUTTON_CLOSE);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The window is hidden first and then disposed, which releases its native
                // resources.
                StaticAgentStatsFrame.this.setVisible(false);
                StaticAgentStatsFrame.this.dispose();
            }
        });
        panel.add(button);
        return panel;
    }

    private static void setupLabels(JFreeChart chart) {
        final PiePlot plot = (PiePlot) chart.getPlot();
        // In these JFreeChart patterns {0} is the section key, {1} its value and {2} its
        // percentage of the total, so a slice reads like "A = 12 (40%)".
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} = {1} ({2})"));
        plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0} = {1} ({2})"));
    }

    protected JPanel createCallTotalsPanel(String username, AgentStatsValue asv, UserFormat uf) {
        // A null or empty counter gets a centred no-data label, and callTotalsPD stays null.
        if (asv.getCallTypeCounter() == null || asv.getCallTypeCounter().isEmpty()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(UIConstants.LABEL_NO_DATA_AVAILABLE, SwingConstants.CENTER), BorderLayout.CENTER);
            return panel;
        }

        // Call-type ids are turned into text by UserFormat, so two ids that format to the same
        // text merge into one slice.
        List<Pair<String, Integer>> pairs =
                extractLargestValues(asv.getCallTypeCounter(), new CallTypeGetter(uf));

        callTotalsPD = new DefaultPieDataset();
        for (Pair<String, Integer> pair : pairs) {
            callTotalsPD.setValue(pair.first, pair.second);
        }
        // The chart gets no main title because the heading, date and range are added as subtitles;
        // the arguments turn on the legend and tooltips and turn off URLs.
        JFreeChart chart = ChartFactory.createPieChart(null, callTotalsPD, true, true, false);
        chart.setSubtitles(createTitles(UIConstants.TITLE_CALL_TYPE, username, now, uf));
        setupLabels(chart);
        ChartPanel cp =new ChartPanel(chart);

        return cp;
    }

    protected JPanel createDispositionTotalsPanel(
            String username,
            AgentStatsValue asv,
            UserFormat uf,
            SupervisorObjectsCache objectsCache) {
        if (asv.getDispositionCounter() == null || asv.getDispositionCounter().isEmpty()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(UIConstants.LABEL_NO_DATA_AVAILABLE, SwingConstants.CENTER), BorderLayout.CENTER);
            return panel;
        }

        List<Pair<String, Integer>> pairs =
                extractLargestValues(asv.getDispositionCounter(), new NameGetter<SupervisorDispositionValue>(objectsCache.getDispositions()));

        dispoTotalsPD = new DefaultPieDataset();

        for (Pair<String, Integer> pair : pairs) {
            dispoTotalsPD.setValue(pair.first, pair.second);
        }
        JFreeChart chart = ChartFactory.createPieChart(null, dispoTotalsPD, true, false, false);
        chart.setSubtitles(createTitles(UIConstants.TITLE_DISPOSITION, username, now, uf));
        setupLabels(chart);
        ChartPanel cp =new ChartPanel(chart);

        return cp;
    }

    protected JPanel createCampaignTotalsPanel(
            String username,
            AgentStatsValue asv,
            UserFormat uf,
            SupervisorObjectsCache objectsCache) {
        if (asv.getCampaignCounter() == null || asv.getCampaignCounter().isEmpty()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(UIConstants.LABEL_NO_DATA_AVAILABLE, SwingConstants.CENTER), BorderLayout.CENTER);
            return panel;
        }

        List<Pair<String, Integer>> pairs =
                extractLargestValues(asv.getCampaignCounter(), new NameGetter<SupervisorCampaignValue>(objectsCache.getCampaigns()));

        campaignTotalsPD = new DefaultPieDataset();
        for (Pair<String, Integer> pair : pairs) {
            campaignTotalsPD.setValue(pair.first, pair.second);
        }
        JFreeChart chart = ChartFactory.createPieChart(null, campaignTotalsPD, true, true, false);
        chart.setSubtitles(createTitles(UIConstants.TITLE_CAMPAIGN, username, now, uf));
        setupLabels(chart);
        ChartPanel cp =new ChartPanel(chart);

        return cp;
    }

    private static List<TextTitle> createTitles(
            final String totalsType, String username, final Date date, final UserFormat uf) {
        // Holds three titles in order: the heading, the formatted date and the time range.
        ArrayList<TextTitle> al = new ArrayList<TextTitle>(3);

        // The heading is built from TITLE_TOTALS_FOR with the totals type and the username filled
        // in.
        TextTitle textTitle = new TextTitle(
                MessageFormat.format(UIConstants.TITLE_TOTALS_FOR, totalsType, username),
                TextTitle.DEFAULT_FONT);
        al.add(textTitle);
        final TextTitle dateTitle = new TextTitle(uf.fmt(date, UserFormatConstants.TIME_STRING), SUBTITLE_FONT);
        al.add(dateTitle);
        // On a settings change this calls uf.fmt again on the same captured date, so only the
        // formatting can change, never the time shown.
        SettingsManager.getInstance().addListener(new SettingsListener() {
            public void settingsChanged() {
                dateTitle.setText(uf.fmt(date, UserFormatConstants.TIME_STRING));
            }
        });

        // The range subtitle is fixed when the chart is made; the listener above does not update
        // it.
        final TextTitle rangeTitle = new TextTitle(getCurrentTimeRange(), SUBTITLE_FONT);
        al.add(rangeTitle);
        return al;
    }

    private static String getCurrentTimeRange() {
        TimeRange timeRange = SettingsManager.getInstance().getSettings().getTimeRange();
        // Reads the time range currently set in SettingsManager and returns its short translated
        // text.
        return Translator.getInstance().translateTimeRangeShort(timeRange);
    }

    // Sums the counters per name, keeps the eight largest entries and folds the rest into one "other" entry.
    private static <IdType extends Comparable<IdType>> List<Pair<String, Integer>> extractLargestValues(
            Map<IdType, Integer> counter, Getter<IdType, String> nameGetter) {
        // Several ids can resolve to one name, so their counts are added together; for example,
        // ids 1 (5 calls) and 2 (3 calls) both named "Sales" give one entry, Sales = 8.
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (Map.Entry<IdType, Integer> entry : counter.entrySet()) {
            String name = nameGetter.get(entry.getKey());
            if (map.containsKey(name)) {
                map.put(name, map.get(name) + entry.getValue());
            } else {
                map.put(name, entry.getValue());
            }
        }
        List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>(map.size());
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            result.add(Pair.make(entry.getKey(), entry.getValue()));
        }

        // Sorts by count, largest first; equal counts are ordered by name in reverse so the order
        // is fixed.
        Collections.sort(result, new Comparator<Pair<String, Integer>>() {
            public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
                int c1 = o2.second.compareTo(o1.second);
                return c1 != 0 ? c1 : o2.first.compareTo(o1.first);
            }
        });
        // With ten names counted 50, 40, 30, 20, 10, 9, 8, 7, 5 and 3, n is 8 and the iterator
        // adds the last two into remainder = 8; with five names, n is 5 and the iterator starts at
        // the end, leaving remainder at 0.
        int n = Math.min(8, result.size());
        int remainder = 0;
        Iterator<Pair<String, Integer>> i = result.listIterator(n);
        while (i.hasNext()) {
            remainder += i.next().second;
        }
        // subList returns a view of the first n entries; adding to it inserts into the backing
        // list right after those entries, so the result has at most nine entries.
        result = result.subList(0, n);
        // No "other" slice is added when there are eight names or fewer, or when the trimmed
        // counts add up to zero.
        if (remainder > 0) {
            result.add(Pair.make(Strings.TEXT_OTHER_SMALL_PIE_SECTIONS, remainder));
        }
        return result;
    }

    /**
     * Lets extractLargestValues name Long ids by asking the given ObjectStorage for the name of
     * each id.
     */
    private static class NameGetter<T extends NamedIdObject<Long>> implements Getter<Long, String> {
        private final ObjectStorage<T> storage;

        public NameGetter(ObjectStorage<T> storage) {
            this.storage = storage;
        }

        @Override
        public String get(Long id) throws RuntimeException {
            return storage.getName(id);
        }
    }

    /**
     * Names integer call types by formatting them with UserFormat's call-type format.
     */
    private static class CallTypeGetter implements Getter<Integer, String> {
        private final UserFormat uf;

        public CallTypeGetter(UserFormat uf) {
            this.uf = uf;
        }

        public String get(Integer type) throws RuntimeException {
            return uf.fmt(type, UserFormatConstants.CALL_TYPE_STRING);
        }
    }

}
