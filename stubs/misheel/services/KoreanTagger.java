/*
 * Part of the local stand-in services (not app code): a rule-based Korean part-of-speech tagger.
 * Text is cut into sentences at . ? !, sentences into words at spaces, and each word into
 * morphemes tagged with the Sejong tag set: punctuation (SF, SP, SS, SW), numbers (SN), Latin (SL),
 * a few closed-class words (NP, NR, MAG, MAJ, MM, IC), the copula (VCP 이, VCN 아니), predicates
 * (a stem VV/VA/VX, or a noun or root plus XSV/XSA 하, then pre-final endings EP and an ending
 * EF/EC/ETM/ETN, found by generating each candidate stem + ending chain with Korean.join and
 * comparing it to the word), else a noun NNG with up to two particles (JKS, JKO, JKB, JKG, JX, JC).
 * An ending that a noun could also end in is only taken after a stem of the built-in lexicon.
 */
package misheel.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static misheel.services.Korean.Ending;

final class KoreanTagger {
    private static final Set<String> NP = Korean.set("저 나 너 우리 저희 제 내 누구 무엇 뭐 여기 거기 저기 이것 그것 저것 그녀 당신");
    private static final Set<String> NR = Korean.set("하나 둘 셋 넷 다섯 여섯 일곱 여덟 아홉 열");
    private static final Set<String> MAG = Korean.set("아주 정말 너무 매우 잘 많이 빨리 천천히 같이 함께 다시 또 안 못 "
            + "그렇게 이렇게 어떻게 제일 가장 조금 좀 아직 벌써 이미 항상 자주 가끔 꼭 진짜 더 덜 곧 먼저 혼자");
    private static final Set<String> MAJ = Korean.set("그리고 그러나 그런데 하지만 그래서 그러면 그럼");
    private static final Set<String> MM = Korean.set("이 그 무슨 어느 어떤 모든 몇 이런 그런 저런");
    private static final Set<String> IC = Korean.set("네 예 아니요 안녕 아");
    /** morph, tag, where: C after a final consonant, V after a vowel (L: vowel or ㄹ), A anywhere. */
    private static final String[][] PARTICLES = {
            {"에게서", "JKB", "A"}, {"에서", "JKB", "A"}, {"에게", "JKB", "A"}, {"한테", "JKB", "A"},
            {"께서", "JKS", "A"}, {"으로", "JKB", "C"}, {"까지", "JX", "A"}, {"부터", "JX", "A"},
            {"처럼", "JKB", "A"}, {"보다", "JKB", "A"}, {"하고", "JKB", "A"}, {"이랑", "JKB", "C"},
            {"에", "JKB", "A"}, {"께", "JKB", "A"}, {"로", "JKB", "L"}, {"와", "JC", "V"}, {"과", "JC", "C"},
            {"랑", "JKB", "V"}, {"의", "JKG", "A"}, {"을", "JKO", "C"}, {"를", "JKO", "V"}, {"이", "JKS", "C"},
            {"가", "JKS", "V"}, {"은", "JX", "C"}, {"는", "JX", "V"}, {"도", "JX", "A"}, {"만", "JX", "A"}};
    /** Final endings: code (see KoreanConjugator.ending), tag, s = also after a pre-final ending. */
    private static final String[][] FINALS = {
            {"H어요", "EF", "s"}, {"H어", "EF", "s"}, {"S니다", "EF", "s"}, {"S니까", "EF", "s"}, {"N다", "EF", ""},
            {"P다", "EF", "s"}, {"P니", "EF", "s"}, {"P자", "EF", ""}, {"Eㅂ시다", "EF", ""}, {"H어라", "EF", ""},
            {"E세요", "EF", ""}, {"E십시오", "EF", ""}, {"P네요", "EF", "s"}, {"P지요", "EF", "s"},
            {"P죠", "EF", "s"}, {"Eㄹ까요", "EF", "s"}, {"P고", "EC", "s"}, {"P지만", "EC", "s"},
            {"H어서", "EC", ""}, {"E면", "EC", "s"}, {"E니까", "EC", "s"}, {"P게", "EC", ""}, {"E러", "EC", ""},
            {"E려고", "EC", ""}, {"P는데", "EC", "s"}, {"P지", "EC", "s"}, {"H어도", "EC", "s"},
            {"P는", "ETM", ""}, {"Eㄴ", "ETM", ""}, {"Eㄹ", "ETM", ""}, {"P던", "ETM", "s"}, {"P기", "ETN", ""}};
    /** Endings a noun may also end in: taken only after a lexicon stem (or after EP). */
    private static final Set<String> WEAK = Korean.set("P다 P니 P자 H어 Eㄴ Eㄹ P는 P고 P게 P기 E면 P지 P던");
    private static final String[] PREFINALS = {"", "H었", "P겠", "E시", "E시 H었"};

    static String tagJson(String text) {
        StringBuilder json = new StringBuilder("{\"result\":[");
        List<String> words = new ArrayList<>();
        boolean firstSentence = true;
        String[] tokens = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
        for (int t = 0; t < tokens.length; t++) {
            words.add(tokens[t]);
            boolean end = tokens[t].matches(".*[.?!]+[\"')\\]]*") || t == tokens.length - 1;
            if (!end) continue;
            json.append(firstSentence ? "" : ",").append("{\"text\":")
                    .append(LocalServices.quote(String.join(" ", words))).append(",\"words\":[");
            for (int w = 0; w < words.size(); w++) {
                json.append(w == 0 ? "" : ",").append("{\"text\":").append(LocalServices.quote(words.get(w)))
                        .append(",\"morphs\":[");
                List<String[]> morphs = tagWord(words.get(w));
                for (int m = 0; m < morphs.size(); m++) {
                    json.append(m == 0 ? "" : ",").append("{\"morph\":").append(LocalServices.quote(morphs.get(m)[0]))
                            .append(",\"type\":").append(LocalServices.quote(morphs.get(m)[1])).append('}');
                }
                json.append("]}");
            }
            json.append("]}");
            words.clear();
            firstSentence = false;
        }
        return json.append("]}").toString();
    }

    /** Splits a space-free token into runs of one character class and tags each run. */
    static List<String[]> tagWord(String token) {
        List<String[]> out = new ArrayList<>();
        int i = 0;
        while (i < token.length()) {
            int cls = charClass(token.charAt(i));
            int j = i + 1;
            while (j < token.length() && charClass(token.charAt(j)) == cls && cls != 4) j++;
            String run = token.substring(i, j);
            if (cls == 0) out.addAll(tagHangul(run));
            else if (cls == 1) out.add(new String[]{run, "SN"});
            else if (cls == 2) out.add(new String[]{run, "SL"});
            else out.add(new String[]{run, punctuationTag(run.charAt(0))});
            i = j;
        }
        return out;
    }

    private static int charClass(char c) {
        if (Korean.isSyllable(c)) return 0;
        if (Character.isDigit(c)) return 1;
        if (Character.isLetter(c)) return 2;
        return 4;
    }

    private static String punctuationTag(char c) {
        if (".?!".indexOf(c) >= 0) return "SF";
        if (",;:/".indexOf(c) >= 0) return "SP";
        if ("\"'()[]{}<>“”‘’「」".indexOf(c) >= 0) return "SS";
        if (c == '…' || c == '~' || c == '-') return "SE";
        return "SW";
    }

    static List<String[]> tagHangul(String w) {
        List<String[]> out = new ArrayList<>();
        String closed = closedTag(w);
        if (closed != null) {
            out.add(new String[]{w, closed});
            return out;
        }
        if (copula(w, out)) return out;
        List<String[]> particles = new ArrayList<>();
        String noun = stripParticles(w, particles);
        if (noun != null && closedTag(noun) != null) {
            out.add(new String[]{noun, closedTag(noun)});
            out.addAll(particles);
            return out;
        }
        if (predicate(w, out)) return out;
        if (noun != null) {
            out.add(new String[]{noun, "NNG"});
            out.addAll(particles);
        } else {
            out.add(new String[]{w, "NNG"});
        }
        return out;
    }

    private static String closedTag(String w) {
        if (NP.contains(w)) return "NP";
        if (NR.contains(w)) return "NR";
        if (MAG.contains(w)) return "MAG";
        if (MAJ.contains(w)) return "MAJ";
        if (MM.contains(w)) return "MM";
        if (IC.contains(w)) return "IC";
        return null;
    }

    /** Noun + 이다 (이에요, 예요, 입니다, 입니까, 이었어요, 였어요, 이다) and 아니다. */
    private static boolean copula(String w, List<String[]> out) {
        String[][] forms = {{"이에요", "C", "에요"}, {"예요", "V", "에요"}, {"입니다", "A", "ㅂ니다"},
                {"입니까", "A", "ㅂ니까"}, {"이었어요", "C", "었 어요"}, {"였어요", "V", "었 어요"}, {"이다", "C", "다"}};
        if (w.startsWith("아니") && w.length() > 2 || w.equals("아닙니다")) {
            String rest = w.equals("아닙니다") ? "ㅂ니다" : w.substring(2);
            if (rest.equals("에요") || rest.equals("ㅂ니다") || rest.equals("다") || rest.equals("었어요")) {
                out.add(new String[]{"아니", "VCN"});
                addEndings(rest.equals("었어요") ? "었 어요" : rest, out);
                return true;
            }
        }
        for (String[] f : forms) {
            if (!w.endsWith(f[0]) || w.length() == f[0].length()) continue;
            String noun = w.substring(0, w.length() - f[0].length());
            boolean batchim = Korean.fin(Korean.last(noun)) != 0;
            if (f[1].equals("C") && !batchim || f[1].equals("V") && batchim) continue;
            String tag = closedTag(noun);
            out.add(new String[]{noun, tag == null ? "NNG" : tag});
            out.add(new String[]{"이", "VCP"});
            addEndings(f[2], out);
            return true;
        }
        return false;
    }

    private static void addEndings(String endings, List<String[]> out) {
        for (String e : endings.split(" ")) out.add(new String[]{e, e.equals("었") ? "EP" : "EF"});
    }

    /** Strips up to two particles from the end; returns the noun left, or null if none fits. */
    private static String stripParticles(String w, List<String[]> particles) {
        String rest = w;
        for (int round = 0; round < 2; round++) {
            String[] found = null;
            for (String[] p : PARTICLES) {
                if (!rest.endsWith(p[0]) || rest.length() == p[0].length()) continue;
                int f = Korean.fin(Korean.last(rest.substring(0, rest.length() - p[0].length())));
                if (p[2].equals("C") && f == 0 || p[2].equals("V") && f != 0
                        || p[2].equals("L") && f != 0 && f != Korean.F_L) continue;
                found = p;
                break;
            }
            if (found == null || round == 1 && (!particles.get(0)[1].equals("JX")
                    || !(found[1].equals("JKB") || found[1].equals("JC") || found[1].equals("JX") && found[0].length() == 2))) break;
            particles.add(0, new String[]{found[0], found[1]});
            rest = rest.substring(0, rest.length() - found[0].length());
        }
        return particles.isEmpty() ? null : rest;
    }

    /** Stem + pre-final ending + ending, by generating candidates and comparing with the word. */
    private static boolean predicate(String w, List<String[]> out) {
        String best = null;
        String[] bestTags = null, bestUsed = null;
        int bestScore = -1;
        for (int k = 1; k <= w.length(); k++) {
            int rank = 0;
            for (String stem : candidates(w.substring(0, k))) {
                rank++;
                for (String pre : PREFINALS) {
                    for (String[] fin : FINALS) {
                        if (!pre.isEmpty() && fin[2].isEmpty()) continue;
                        String[] chain = (pre.isEmpty() ? fin[0] : pre + " " + fin[0]).split(" ");
                        String text = null;
                        String[] used = new String[chain.length];
                        for (int contract = 0; contract < 2 && !w.equals(text); contract++) {
                            text = stem;
                            for (int c = 0; c < chain.length && text.length() <= w.length(); c++) {
                                String[] joined = Korean.join(text, c == 0, KoreanConjugator.ending(chain[c]), null, contract == 0);
                                text = joined[0];
                                used[c] = joined[1];
                            }
                        }
                        if (!w.equals(text)) continue;
                        boolean known = Korean.isKnownStem(stem);
                        if (!known && pre.isEmpty() && WEAK.contains(fin[0])) continue;
                        // Lexicon stems first, then the stem as written (unless it ends in a vowel
                        // that a contraction makes), then the fewest changes.
                        int v = Korean.med(Korean.last(stem));
                        boolean contracted = v == Korean.WA || v == Korean.WEO || v == Korean.YEO || v == Korean.WAE;
                        int score = (known ? 1000 : 0) + (rank == 1 && !contracted ? 100 : 0) + 50 - rank;
                        if (score > bestScore) {
                            bestScore = score;
                            best = stem;
                            bestTags = new String[chain.length];
                            Arrays.fill(bestTags, "EP");
                            bestTags[chain.length - 1] = fin[1];
                            bestUsed = used;
                        }
                    }
                }
            }
        }
        if (best == null) return false;
        if (best.length() > 1 && Korean.last(best) == '하') {
            String root = Korean.head(best);
            boolean adj = Korean.XR.contains(root) || Korean.NNG_ADJ.contains(root);
            out.add(new String[]{root, Korean.XR.contains(root) ? "XR" : "NNG"});
            out.add(new String[]{"하", adj ? "XSA" : "XSV"});
        } else {
            out.add(new String[]{best, Korean.ADJ.contains(best) ? "VA" : Korean.VX.contains(best) ? "VX" : "VV"});
        }
        for (int c = 0; c < bestUsed.length; c++) {
            out.add(new String[]{bestUsed[c], bestTags[c]});
        }
        return true;
    }

    /** The prefix, and the stems that a contraction, a dropped/fused consonant or 르 may hide. */
    private static Set<String> candidates(String prefix) {
        Set<String> out = new LinkedHashSet<>();
        out.add(prefix);
        char c = Korean.last(prefix);
        String head = Korean.head(prefix);
        int i = Korean.ini(c), m = Korean.med(c), f = Korean.fin(c);
        List<Integer> vowels = new ArrayList<>();
        vowels.add(m);
        if (m == Korean.WA) vowels.add(Korean.O);
        if (m == Korean.WEO) vowels.add(Korean.U);
        if (m == Korean.YEO) vowels.add(Korean.I);
        if (m == Korean.WAE) vowels.add(Korean.OE);
        if (m == Korean.AE && i == Korean.I_H) vowels.add(Korean.A);
        if (m == Korean.EO || m == Korean.A) vowels.add(Korean.EU);
        int[] finals = {f, 0, Korean.F_L, Korean.F_B, Korean.F_D, Korean.F_S};
        for (int v : vowels) for (int fi : finals) out.add(head + Korean.syl(i, v, fi));
        if (f == Korean.F_L) out.add(head + Korean.syl(i, m, 0) + "르");
        return out;
    }

    private KoreanTagger() {}
}
