package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A stock's analysis (the finance analysis page's first tab): per row the four figures of its
 * header lines and the four ability scores of this period and of the previous one (signed).
 */
public class AnalysisData {

    public static class Row {
        public String period;
        public String lineOneLeftText;
        public String lineOneRightText;
        public String lineTwoLeftText;
        public String lineTwoRightText;
        public String currentScoreOne;
        public String currentScoreTwo;
        public String currentScoreThree;
        public String currentScoreFour;
        public String previousScoreOne;
        public String previousScoreTwo;
        public String previousScoreThree;
        public String previousScoreFour;

        /** This period's scores, one per ability, in order. */
        public int[] currentScores() {
            return new int[]{score(currentScoreOne), score(currentScoreTwo), score(currentScoreThree), score(currentScoreFour)};
        }

        /** The previous period's scores, one per ability, in order. */
        public int[] previousScores() {
            return new int[]{score(previousScoreOne), score(previousScoreTwo), score(previousScoreThree), score(previousScoreFour)};
        }

        private static int score(String text) {
            try {
                return text == null ? 0 : Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public ArrayList<Row> rows = new ArrayList<Row>();
}
