/*
 * Part of the local stand-in services (not app code): the conjugator. For a verb or adjective in
 * dictionary form (…다) it answers the JSON array the app reads into model.VerbConjugation: one
 * verb_type row, a both_regular_and_irregular row for stems that are two words, and one
 * conjugation row per form, each computed by Korean.join with the rules it used as reasons.
 */
package misheel.services;

import java.util.ArrayList;
import java.util.List;

import static misheel.services.Korean.Ending;
import static misheel.services.Korean.Kind;

final class KoreanConjugator {
    /** name, verbs only (y/n), endings ("H어요" = kind letter + text), words added after a space. */
    private static final String[][] FORMS = {
            {"declarative present informal low", "n", "H어", ""},
            {"declarative present informal high", "n", "H어요", ""},
            {"inquisitive present informal low", "n", "H어", "?"},
            {"inquisitive present informal high", "n", "H어요", "?"},
            {"propositive present informal low", "y", "H어", ""},
            {"propositive present informal high", "y", "H어요", ""},
            {"imperative present informal low", "y", "H어", ""},
            {"imperative present informal high", "y", "E세요", ""},
            {"declarative present formal low", "n", "*", ""},
            {"declarative present formal high", "n", "S니다", ""},
            {"inquisitive present formal low", "n", "P니", "?"},
            {"inquisitive present formal high", "n", "S니까", "?"},
            {"propositive present formal low", "y", "P자", ""},
            {"propositive present formal high", "y", "Eㅂ시다", ""},
            {"imperative present formal low", "y", "H어라", ""},
            {"imperative present formal high", "y", "E십시오", ""},
            {"declarative past informal low", "n", "H었 H어", ""},
            {"declarative past informal high", "n", "H었 H어요", ""},
            {"inquisitive past informal low", "n", "H었 H어", "?"},
            {"inquisitive past informal high", "n", "H었 H어요", "?"},
            {"declarative past formal low", "n", "H었 P다", ""},
            {"declarative past formal high", "n", "H었 S니다", ""},
            {"inquisitive past formal low", "n", "H었 P니", "?"},
            {"inquisitive past formal high", "n", "H었 S니까", "?"},
            {"declarative future informal low", "n", "Eㄹ", " 거야"},
            {"declarative future informal high", "n", "Eㄹ", " 거예요"},
            {"declarative future formal low", "n", "Eㄹ", " 거다"},
            {"declarative future formal high", "n", "Eㄹ", " 겁니다"},
            {"declarative future conditional informal low", "n", "P겠 H어", ""},
            {"declarative future conditional informal high", "n", "P겠 H어요", ""},
            {"declarative future conditional formal low", "n", "P겠 P다", ""},
            {"declarative future conditional formal high", "n", "P겠 S니다", ""},
            {"nominal ing", "n", "P기", ""},
            {"past base", "n", "H었", ""},
            {"future base", "n", "Eㄹ", ""},
            {"connective and", "n", "P고", ""},
            {"connective if", "n", "E면", ""},
    };

    /** Returns the rows as JSON, or null when word is not a Korean predicate in dictionary form. */
    static String conjugate(String word) {
        word = word.trim();
        if (word.length() < 2 || !Korean.isHangul(word) || Korean.last(word) != '다') return null;
        String stem = Korean.head(word);
        boolean adjective = Korean.isAdjective(stem);
        String irr = Korean.irregular(stem);
        StringBuilder json = new StringBuilder("[");
        String kind = adjective ? "adjective" : "verb";
        json.append(row("verb_type", irr == null ? "regular " + kind : irr + " irregular " + kind,
                word, null, null, null, null));
        if (Korean.BOTH.contains(stem)) {
            json.append(',').append(row("both_regular_and_irregular", "true", word, null, null, null, null));
        }
        for (String[] form : FORMS) {
            if (adjective && form[1].equals("y")) continue;
            List<String> why = new ArrayList<>();
            String text = stem;
            boolean bare = true;
            for (String code : form[2].split(" ")) {
                if (code.equals("*")) code = adjective ? "P다" : "N다";
                text = Korean.join(text, bare, ending(code), why)[0];
                bare = false;
            }
            if (form[3].startsWith(" ")) why.add("Залгах (" + text + " + " + form[3].trim() + " -> " + text + form[3] + ")");
            text += form[3];
            json.append(',').append(row("conjugation", text, word, form[0], translation(form[0]), text, why));
        }
        return json.append(']').toString();
    }

    static Ending ending(String code) {
        Kind kind;
        switch (code.charAt(0)) {
            case 'H': kind = Kind.HARM; break;
            case 'E': kind = Kind.EU; break;
            case 'S': kind = Kind.SEUB; break;
            case 'N': kind = Kind.NEUN; break;
            default: kind = Kind.PLAIN;
        }
        return new Ending(kind, code.substring(1), null);
    }

    private static String translation(String name) {
        String[][] words = {{"declarative", "Хүүрнэх"}, {"inquisitive", "Асуух"}, {"propositive", "Уриалах"},
                {"imperative", "Захирах"}, {"future conditional", "таамаглал"}, {"present", "одоо цаг"},
                {"past", "өнгөрсөн цаг"}, {"future", "ирээдүй цаг"}, {"nominal ing", "Нэр үгжүүлэх -기"},
                {"connective and", "Холбох -고"}, {"connective if", "Нөхцөл -(으)면"}, {"base", "үндэс"}};
        StringBuilder out = new StringBuilder();
        for (String[] w : words) {
            if (name.contains(w[0]) && !(w[0].equals("future") && name.contains("future conditional"))) {
                if (out.length() > 0) out.append(", ");
                out.append(w[1]);
            }
        }
        return out.toString();
    }

    private static String row(String type, String value, String infinitive, String name, String translation,
                              String conjugated, List<String> reasons) {
        StringBuilder s = new StringBuilder("{\"type\":").append(LocalServices.quote(type))
                .append(",\"value\":").append(LocalServices.quote(value))
                .append(",\"infinitive\":").append(LocalServices.quote(infinitive));
        if (name != null) {
            s.append(",\"conjugation_name\":").append(LocalServices.quote(name))
                    .append(",\"conjugation_translation\":").append(LocalServices.quote(translation))
                    .append(",\"conjugated\":").append(LocalServices.quote(conjugated))
                    .append(",\"reasons\":[");
            for (int i = 0; i < reasons.size(); i++) {
                if (i > 0) s.append(',');
                s.append(LocalServices.quote(reasons.get(i)));
            }
            s.append(']');
        }
        return s.append('}').toString();
    }

    private KoreanConjugator() {}
}
