/*
 * Loads one quiz category from resources.sqlite as a Category holding its questions, and each
 * question holds its answer variants. getCategoryById runs one join of categories, questions and
 * answers, so each question comes back once per answer row. A map keyed by question id folds those
 * rows into one Question each. Some titles and answer texts are then patched by id, and for
 * category 6 a built-in question is added when none with its title exists. sortDeep then orders
 * questions and variants by seq before the database is closed.
 */
package com.ralrimex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrimex.R;
import com.ralrimex.components.Category;
import com.ralrimex.components.Question;
import com.ralrimex.components.Variant;
import com.ralrimex.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class InterviewDao extends DatabaseDao {

    //Questions whose titles must end with a question mark
    private static int[] markIds = new int[]{1, 2, 37, 38};

    /**
     * Returns a Category left with its default fields when catId matches no rows, because every
     * assignment from the cursor sits inside the moveToFirst branch.
     */
    public static Category getCategoryById(Context context, int catId) {
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("resources.sqlite");

        Category category = new Category();

        String sql = "select CT.title as Category, CT.seq as CatSeq, CT.pk as CatIndex, QT.type as QuestType, QT.text as Question, QT.number as Number," +
                " QT.seq as QuaSec,  QT.pk as QuestIndex,  AT.pk as AnsIndex,  AT.text as answer,  AT.seq as AnsSec " +
                " from quiz_category as CT " +
                " inner join quiz_question as QT on QT.category_pk = CT.pk" +
                " left join quiz_answer as AT on AT.quiz_pk = QT.pk " +
                " where CatIndex == ?";

        // catId is passed as a bound argument, so it is compared as the single placeholder in the
        // where clause.
        Cursor cursor = qdb.rawQuery(sql, new String[]{String.valueOf(catId)});

        if (cursor != null && cursor.moveToFirst()) {
            // Category columns repeat on every joined row, so reading them once from the first row
            // is enough.
            category.id = cursor.getInt(cursor.getColumnIndex("CatIndex"));
            category.title = cursor.getString(cursor.getColumnIndex("Category"));
            category.seq = cursor.getInt(cursor.getColumnIndex("CatSeq"));

            //To prevent duplication questions (few variants of answers)
            HashMap<Integer, Question> question_map = new HashMap<>();
            do {
                int quest_id = cursor.getInt(cursor.getColumnIndex("QuestIndex"));

                Question question;
                if (!question_map.containsKey(quest_id)) {
                    question = new Question();
                    question.type = cursor.getString(cursor.getColumnIndex("QuestType"));
                    question.number = cursor.getInt(cursor.getColumnIndex("Number"));
                    question.title = cursor.getString(cursor.getColumnIndex("Question"));
                    question.seq = cursor.getInt(cursor.getColumnIndex("QuaSec"));

                    // Only ids listed in markIds get a trailing question mark, and only when the
                    // title holds none; for example question 2 titled "Your name" becomes "Your
                    // name?".
                    for (int id : markIds) {
                        if (quest_id == id && !question.title.contains("?")) {
                            question.title += "?";
                            break;
                        }
                    }

                    question.questionId = quest_id;

                    // This runs after the markIds check, so question 36 uses the resource text as
                    // it is and the database title is dropped.
                    if (question.questionId == 36) {
                        question.title = context.getString(R.string.question_sibling_names);
                    }

                    question_map.put(quest_id, question);
                } else {
                    question = question_map.get(quest_id);
                }

                // With the left join, a question with no answer rows still yields one row whose
                // answer columns are null, so a variant is still added for it and answerText may
                // be null.
                int answer_id = cursor.getInt(cursor.getColumnIndex("AnsIndex"));
                String answerText = cursor.getString(cursor.getColumnIndex("answer"));
                if (answerText != null && answer_id == 119) {
                    answerText = answerText.replace("Got", "Go");
                }
                int ans_sec = cursor.getInt(cursor.getColumnIndex("AnsSec"));
                Variant variant = new Variant(quest_id, answer_id, answerText, ans_sec);

                question.variants.add(variant);

            } while (cursor.moveToNext());

            // HashMap values come back in no defined order; sortDeep at the end restores order by
            // seq.
            category.questions.addAll(question_map.values());
        }

        if (cursor != null) {
            // getCount counts joined question-answer rows, not distinct questions.
            LogUtil.d(InterviewDao.class, "Count questions: " + cursor.getCount());
            cursor.close();
        }

        // category.id is 6 only if the query returned rows for that category.
        if (category.id == 6) {
            boolean isExists = false;
            String questionSearch = context.getString(R.string.husband_partner_question);
            Question question = new Question();
            question.seq = 2;
            question.questionId = 39;
            question.title = questionSearch;
            question.categoryId = 6;
            question.number = 1;
            question.type = "text";
            question.variants.add(new Variant(question.questionId, 0, null, 1));

            // A match by title, not by id, decides whether the built-in question is already
            // present.
            for (Question quest : category.questions) {
                if (quest.title.equals(questionSearch)) {
                    isExists = true;
                }

            }

            // Every question except id 33 moves up one seq so the new question at seq 2 fits in;
            // for example, if question 33 has seq 1 and another has seq 2, the other becomes 3 and
            // the new one takes 2.
            if (!isExists) {
                for (Question quest : category.questions) {
                    if (quest.questionId != 33) {
                        quest.seq += 1;
                    }
                }
                category.questions.add(question);
            }

        }

        // Sorting runs after the optional insert, so the added question lands in its seq position.
        sortDeep(category);


        for (Question question : category.questions) {
            for (Variant variant : question.variants) {
            }
        }

        close(helper, qdb);

        return category;
    }

    /**
     * Sorts questions by ascending seq, then the variants of each question by ascending seq, in
     * place; Collections.sort is stable, so equal seq values keep their current relative order.
     */
    private static void sortDeep(Category category) {

        Collections.sort(category.questions, new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                return lhs.seq - rhs.seq;
            }
        });

        for (Question question : category.questions) {
            Collections.sort(question.variants, new Comparator<Variant>() {
                @Override
                public int compare(Variant lhs, Variant rhs) {
                    return lhs.seq - rhs.seq;
                }
            });
        }


    }

}
