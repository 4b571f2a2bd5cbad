/*
 * Turns CSV rows into survey question objects, skipping a header row and reading fixed columns
 * followed by variable-length answer lists. A question may also get a shuffled display order over
 * part of its primary answers. Any exception ends parsing, and the questions read so far are
 * returned.
 */
package app.core;

import android.content.Context;

import com.draratro.dtv.promos.model.SurveyQA;

import com.google.common.base.Strings;
import com.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Class to parse survey question CSV template
 */
public class SurveyParser {
    public static List<SurveyQA> readSurveyQuestions(Context context, InputStream inputStream) {
        List<SurveyQA> retVal = new ArrayList<SurveyQA>();

        if (null == inputStream) {
            return retVal;
        }

        try {
            InputStreamReader fileStream = new InputStreamReader(inputStream);

            CSVReader csvReader = new CSVReader(fileStream);
            String[] cells;
            int line = 0;
            while ((cells = csvReader.readNext()) != null) {
                line++;

                // skip the first line
                if (line == 1) {
                    // The first row is a header and is never parsed.
                    continue;
                }

                SurveyQA myQA = new SurveyQA();

                // n walks the row: columns 0 to 11 are id, type, title, description, has-none
                // flag, none text, condition, randomize range, primary count, secondary count and
                // the two default highlights, and the answers follow.
                int n = 0;
                myQA.setqID(cells[n++]);
                // valueOf needs the exact enum constant name; anything else throws and stops the
                // whole parse.
                myQA.setqType(SurveyQA.SurveyType.valueOf(cells[n++]));
                myQA.setTitle(cells[n++]);
                myQA.setDescription(cells[n++]);

                // parseBoolean is true only for "true" in any case, so a blank cell means no none
                // option.
                myQA.setHasNone(Boolean.parseBoolean(cells[n++]));
                myQA.setNoneText(cells[n++]);
                myQA.setCondition(cells[n++]);
                myQA.setRandomize(cells[n++]);
                int qaPrimaryCount = parseAnswerCount(cells[n++]);
                int qaSecondaryCount = parseAnswerCount(cells[n++]);
                myQA.setDefaultPrimaryHighlight(parseAnswerCount(cells[n++]));
                myQA.setDefaultSecondaryHighlight(parseAnswerCount(cells[n++]));

                // read primary answer choices
                List<String> primaryAnswers = new ArrayList<>();
                for (int i = 0; i < qaPrimaryCount; i++, n++) {
                    primaryAnswers.add(cells[n]);
                }
                // The none text joins the primary list last, so it counts in the display order and
                // can fall inside the shuffle range.
                if  (myQA.isHasNone()) {
                    primaryAnswers.add(myQA.getNoneText());
                }
                myQA.setAnswersPrimary(primaryAnswers);

                // read secondary answer choices
                List<String> secondaryAnswers = new ArrayList<>();
                for (int i = 0; i < qaSecondaryCount; i++, n++) {
                    secondaryAnswers.add(cells[n]);
                }
                myQA.setAnswersSecondary(secondaryAnswers);

                // Rearrange primary answer display order
                String randomRange = myQA.getRandomize();
                if (!Strings.isNullOrEmpty(randomRange)) {
                    // The range is two inclusive indices such as "1-3"; any other shape leaves the
                    // display order unset.
                    String[] range = randomRange.split("\\-");
                    if (range.length == 2) {
                        int startNum = Integer.parseInt(range[0]);
                        int endNum = Integer.parseInt(range[1]);
                        Integer[] striping = new Integer[myQA.getAnswersPrimary().size()];

                        for (int i = 0; i < myQA.getAnswersPrimary().size(); i++) {
                            striping[i] = i;
                        }

                        // randomize order with a seeded random generator
                        Random rnd = new Random();
                        rnd.setSeed(DateTime.now().getMillis());
                        List<Integer> randomList = Arrays.asList(striping);
                        // With five primary answers and "1-3", positions 0 and 4 stay put while 1
                        // to 3 are shuffled, giving for example [0, 3, 1, 2, 4]; the sublist
                        // writes through to striping.
                        Collections.shuffle(randomList.subList(startNum, endNum + 1), rnd);   // remember last index is NOT inclusive so add +1

                        myQA.setDisplayOrder(randomList);
                    }
                }

                retVal.add(myQA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static int parseAnswerCount(String inString) {
        // An empty cell counts as 0; non-numeric text throws NumberFormatException.
        return inString.equals("") ? 0 : Integer.parseInt(inString);
    }
}
