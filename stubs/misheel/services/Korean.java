/*
 * Part of the local stand-in services (not app code, not a library): Korean syllable arithmetic,
 * a small closed lexicon (adjective, verb, auxiliary stems, 하다-roots, irregular stems) and the
 * regular rules that join a predicate stem and an ending: vowel harmony (ㅏ/ㅗ -> 아, else 어),
 * contraction (가+아 -> 가, 오+아 -> 와, 우+어 -> 워, 이+어 -> 여, 하+아 -> 해), ㅡ and ㄹ
 * dropping, 으 insertion, ㅂ/ㄴ/ㄹ fused into a vowel stem, and the ㅂ, ㄷ, ㅅ, 르 irregulars of
 * the listed stems. Used by KoreanTagger (analysis by generation) and KoreanConjugator.
 */
package misheel.services;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Korean {
    static final int A = 0, AE = 1, YA = 2, EO = 4, E = 5, YEO = 6, O = 8, WA = 9, WAE = 10, OE = 11,
            U = 13, WEO = 14, EU = 18, I = 20;
    static final int F_N = 4, F_D = 7, F_L = 8, F_B = 17, F_S = 19;
    static final int I_N = 2, I_B = 7, I_S = 9, I_NG = 11, I_H = 18;
    private static final String MEDIALS = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";

    enum Kind { PLAIN, HARM, EU, SEUB, NEUN }

    /** An ending and how it joins: HARM texts start with 어, EU texts leave out 으. */
    static final class Ending {
        final Kind kind;
        final String text;
        final String tag;

        Ending(Kind kind, String text, String tag) {
            this.kind = kind;
            this.text = text;
            this.tag = tag;
        }
    }

    static Set<String> set(String words) {
        return new HashSet<>(Arrays.asList(words.trim().split("\\s+")));
    }

    static final Set<String> ADJ = set("예쁘 크 작 좋 나쁘 많 적 높 낮 길 짧 덥 춥 맛있 맛없 재미있 재미없 멋있 없 "
            + "바쁘 아프 기쁘 슬프 싸 비싸 쉽 어렵 가깝 멀 빠르 느리 넓 좁 밝 어둡 같 괜찮 싫 귀엽 무겁 "
            + "가볍 차갑 뜨겁 아름답 달 짜 맵 반갑 고맙 즐겁 시끄럽 다르 배고프 젊 고프");
    static final Set<String> VERB = set("가 오 먹 마시 보 주 받 하 있 자 사 살 알 모르 읽 쓰 듣 만나 배우 "
            + "가르치 만들 놀 타 앉 서 입 벗 찾 열 닫 걷 달리 부르 씻 기다리 일어나 나가 들어가 돌아오 "
            + "짓 돕 묻 찍 팔 울 웃 잊 내 보내 마치 시작되 되 싸우 지내 다니 놓 넣 알리");
    static final Set<String> VX = set("싶");
    /** Roots of 하다-adjectives: XR roots, and noun roots. */
    static final Set<String> XR = set("깨끗 조용 따뜻 시원 똑똑 착 상냥 씩씩 솔직 뚱뚱 날씬 부지런 심심 답답 "
            + "차분 든든 훌륭");
    static final Set<String> NNG_ADJ = set("행복 건강 유명 친절 중요 필요 피곤 편리 편안 간단 복잡 불편 위험 "
            + "안전 정직 미안 죄송 가능 다양 충분 소중 특별");
    static final Set<String> B_IRR = set("덥 춥 쉽 어렵 가깝 귀엽 무겁 가볍 차갑 뜨겁 아름답 맵 반갑 고맙 "
            + "즐겁 시끄럽 부럽 더럽 밉 눕 굽 줍 돕 곱");
    static final Set<String> D_IRR = set("듣 걷 묻 싣 깨닫");
    static final Set<String> S_IRR = set("짓 낫 붓 잇 젓");
    /** 르 stems that only drop ㅡ. */
    static final Set<String> REU_REGULAR = set("따르 치르 들르");
    /** Stems that are one regular and one irregular word (묻다 ask/bury, 걷다 walk/roll up, ...). */
    static final Set<String> BOTH = set("묻 걷 굽 이르");

    static boolean isSyllable(char c) {
        return c >= 0xAC00 && c <= 0xD7A3;
    }

    static boolean isHangul(String s) {
        if (s.isEmpty()) return false;
        for (char c : s.toCharArray()) if (!isSyllable(c)) return false;
        return true;
    }

    static int ini(char c) { return (c - 0xAC00) / 588; }

    static int med(char c) { return (c - 0xAC00) % 588 / 28; }

    static int fin(char c) { return (c - 0xAC00) % 28; }

    static char syl(int i, int m, int f) { return (char) (0xAC00 + (i * 21 + m) * 28 + f); }

    static char last(String s) { return s.charAt(s.length() - 1); }

    static String head(String s) { return s.substring(0, s.length() - 1); }

    static String jamo(int medial) { return String.valueOf(MEDIALS.charAt(medial)); }

    /** The final-consonant index of a leading compatibility jamo (ㄴ ㄹ ㅁ ㅂ), or -1. */
    static int jamoFinal(char c) {
        switch (c) {
            case 'ㄴ': return F_N;
            case 'ㄹ': return F_L;
            case 'ㅁ': return 16;
            case 'ㅂ': return F_B;
            default: return -1;
        }
    }

    static String irregular(String stem) {
        if (B_IRR.contains(stem)) return "ㅂ";
        if (D_IRR.contains(stem)) return "ㄷ";
        if (S_IRR.contains(stem)) return "ㅅ";
        if (stem.length() > 1 && last(stem) == '르' && !REU_REGULAR.contains(stem)) return "르";
        return null;
    }

    static boolean isAdjective(String stem) {
        if (ADJ.contains(stem)) return true;
        if (stem.length() > 1 && last(stem) == '하') {
            String root = head(stem);
            return XR.contains(root) || NNG_ADJ.contains(root);
        }
        return false;
    }

    /** A stem the tagger may accept behind an ambiguous ending. */
    static boolean isKnownStem(String stem) {
        return ADJ.contains(stem) || VERB.contains(stem) || VX.contains(stem)
                || (stem.length() > 1 && last(stem) == '하');
    }

    /**
     * Joins base and ending. stem: base is a bare stem (irregulars and harmony apply); otherwise it
     * ends in a pre-final ending, after which 아/어 endings take 어. Returns {surface, ending as
     * used}; why (may be null) gets one line per rule applied.
     */
    static String[] join(String base, boolean stem, Ending e, List<String> why) {
        return join(base, stem, e, why, true);
    }

    /** contract false: leave the optional contractions (ㅗ+아, ㅜ/ㅣ/ㅚ/ㅐ+어) undone, as in 되었다. */
    static String[] join(String base, boolean stem, Ending e, List<String> why, boolean contract) {
        String orig = base;
        char lc = last(base);
        int i = ini(lc), m = med(lc), f = fin(lc);
        String irr = stem ? irregular(base) : null;
        boolean forceEu = false, noContract = false;
        boolean vowelEnding = e.kind == Kind.HARM || (e.kind == Kind.EU && f != 0 && f != F_L);
        if (vowelEnding && irr != null && !irr.equals("르")) {
            if (irr.equals("ㅂ")) {
                boolean wa = e.kind == Kind.HARM && (base.equals("돕") || base.equals("곱"));
                base = head(base) + syl(i, m, 0) + (wa ? "오" : "우");
            } else if (irr.equals("ㄷ")) {
                base = head(base) + syl(i, m, F_L);
                forceEu = true;
            } else {
                base = head(base) + syl(i, m, 0);
                forceEu = true;
                noContract = true;
            }
            note(why, irr + " зөрчилт (" + orig + " -> " + base + ")");
            lc = last(base);
            i = ini(lc);
            m = med(lc);
            f = fin(lc);
        }
        String out, used;
        switch (e.kind) {
            case HARM: {
                char e0 = e.text.charAt(0);
                String rest = e.text.substring(1);
                int ef = fin(e0);
                boolean reu = "르".equals(irr);
                boolean euDrop = f == 0 && m == EU && !noContract;
                int hv = EO;
                if (stem) {
                    int hm = m;
                    if ((reu || euDrop) && base.length() > 1) hm = med(base.charAt(base.length() - 2));
                    else if (reu || euDrop) hm = EU;
                    hv = (hm == A || hm == O || hm == YA) ? A : EO;
                    note(why, "Эгшгийн зохицол (" + jamo(hm) + " -> " + (hv == A ? "아" : "어") + ")");
                }
                used = syl(I_NG, hv, ef) + rest;
                if (reu) {
                    String pre = head(head(base));
                    char p = base.charAt(base.length() - 2);
                    out = pre + syl(ini(p), med(p), F_L) + syl(5, hv, ef) + rest;
                    note(why, "르 зөрчилт (" + base + " + " + used + " -> " + out + ")");
                } else if (euDrop) {
                    out = head(base) + syl(i, hv, ef) + rest;
                    note(why, "ㅡ гээгдэх (" + base + " + " + used + " -> " + out + ")");
                } else if (f != 0 || noContract) {
                    out = base + used;
                    note(why, "Залгах (" + base + " + " + used + " -> " + out + ")");
                } else {
                    int nm = -1;
                    if (stem && lc == '하') nm = AE;
                    else if (m == hv && (m == A || m == EO)) nm = m;
                    else if (m == YEO || m == AE) nm = m;
                    else if (m == O && hv == A) nm = WA;
                    else if (m == U) nm = WEO;
                    else if (m == I) nm = YEO;
                    else if (m == OE) nm = WAE;
                    if (nm < 0 || !contract && nm != m && lc != '하') {
                        out = base + used;
                        note(why, "Залгах (" + base + " + " + used + " -> " + out + ")");
                    } else {
                        out = head(base) + syl(i, nm, ef) + rest;
                        note(why, "Эгшиг нийлүүлэх (" + jamo(m) + " " + jamo(hv) + " -> " + jamo(nm) + ", "
                                + base + " + " + used + " -> " + out + ")");
                    }
                }
                break;
            }
            case EU: {
                int jf = jamoFinal(e.text.charAt(0));
                if ((f == 0 || f == F_L) && !forceEu) {
                    char e0 = e.text.charAt(0);
                    if (f == F_L && (jf == F_N || jf == F_L || jf == F_B || ini(e0) == I_N || ini(e0) == I_S)) {
                        base = dropL(base, why);
                    }
                    used = e.text;
                    if (jf >= 0 && fin(last(base)) == 0) {
                        char b = last(base);
                        out = head(base) + syl(ini(b), med(b), jf) + e.text.substring(1);
                    } else {
                        out = base + (jf >= 0 ? e.text.substring(1) : e.text);
                    }
                    note(why, "Залгах (" + base + " + " + used + " -> " + out + ")");
                } else {
                    used = jf >= 0 ? syl(I_NG, EU, jf) + e.text.substring(1) : "으" + e.text;
                    out = base + used;
                    note(why, "Холбох эгшиг 으 (" + base + " + " + used + " -> " + out + ")");
                }
                break;
            }
            case SEUB:
            case NEUN: {
                int jf = e.kind == Kind.SEUB ? F_B : F_N;
                if (f == F_L) base = dropL(base, why);
                char b = last(base);
                if (fin(b) == 0) {
                    used = (e.kind == Kind.SEUB ? "ㅂ" : "ㄴ") + e.text;
                    out = head(base) + syl(ini(b), med(b), jf) + e.text;
                } else {
                    used = (e.kind == Kind.SEUB ? "습" : "는") + e.text;
                    out = base + used;
                }
                note(why, "Залгах (" + base + " + " + used + " -> " + out + ")");
                break;
            }
            default: {
                char e0 = e.text.charAt(0);
                if (f == F_L && isSyllable(e0) && ini(e0) == I_N) base = dropL(base, why);
                used = e.text;
                out = base + used;
                note(why, "Залгах (" + base + " + " + used + " -> " + out + ")");
            }
        }
        return new String[]{out, used};
    }

    private static String dropL(String base, List<String> why) {
        char b = last(base);
        String dropped = head(base) + syl(ini(b), med(b), 0);
        note(why, "ㄹ гээгдэх (" + base + " -> " + dropped + ")");
        return dropped;
    }

    private static void note(List<String> why, String line) {
        if (why != null) why.add(line);
    }

    private Korean() {}
}
