/*
 * Paints a value as a row of bars that grow taller from left to right. The value is clamped into
 * [min, max] when the indicator is built and on each change, and setValue repaints only when the
 * value actually differs. Painting fills the first bars in one color, chosen by comparing the
 * value with minGood, and draws the rest empty. The preferred width comes from the bar count, bar
 * width, gaps and insets.
 */
package com.syratec.cc.ui.agent.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Indicates a value in the form of several ascending bars. The filled bars are painted green when
 * the value is "good" and red otherwise; the remaining bars are painted light gray.
 */
public class QualityIndicator extends JComponent {

  private static final int BAR_WIDTH = 5;
  private static final int BAR_GAP = 2;

  private static final Color GOOD_VALUE_COLOR = Color.GREEN;
  private static final Color BAD_VALUE_COLOR = Color.RED;
  private static final Color EMPTY_BAR_COLOR = Color.LIGHT_GRAY;

  private final int min;
  private final int max;
  private final int minGood;
  private final int bars;

  private int value;

  public QualityIndicator(int value, int min, int max, int minGood, int bars) {
    // Two or more bars are required because paintComponent divides by bars - 1.
    if (min >= max || min >= minGood || minGood > max || bars <= 1) {
      throw new IllegalArgumentException();
    }
    this.value = value;
    this.min = min;
    this.max = max;
    this.minGood = minGood;
    this.bars = bars;
    adjustValue();
  }

  public void setValue(int value) {
    if (this.value != value) {
      this.value = value;
      adjustValue();
      repaint();
    }
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    Insets insets = getInsets();
    preferredSize.width = BAR_WIDTH * bars + BAR_GAP * (bars - 1) + insets.left + insets.right;
    return preferredSize;
  }

  @Override
  public void paintComponent(Graphics g) {
    // A disabled indicator draws nothing at all.
    if (!isEnabled()) {
      return;
    }

    Insets insets = getInsets();
    final int max_height = getHeight() - insets.top - insets.bottom;

    Color indication_color = value >= minGood ? GOOD_VALUE_COLOR : BAD_VALUE_COLOR;
    // The value is clamped, so this gives 1 to bars filled bars. For example, with min 0, max 100
    // and 5 bars, a value of 50 gives 50 * 4 / 100 + 1 = 3, and a value of 0 still fills one bar.
    int indication_bars = (value - min) * (bars - 1) / (max - min) + 1;

    for (int i = 0; i < bars; i++) {
      Color color = i < indication_bars ? indication_color : EMPTY_BAR_COLOR;
      g.setColor(color);
      int x = insets.left + i * (BAR_WIDTH + BAR_GAP);
      // Heights rise evenly from 5 for the first bar to max_height for the last. For example, with
      // max_height 25 and 5 bars the heights are 5, 10, 15, 20 and 25.
      int height = 5 + i * (max_height - 5) / (bars - 1);
      g.fillRect(x, insets.top - 1 + max_height - height, BAR_WIDTH, height);
    }
  }

  private void adjustValue() {
    value = Math.max(value, min);
    value = Math.min(value, max);
  }

}
