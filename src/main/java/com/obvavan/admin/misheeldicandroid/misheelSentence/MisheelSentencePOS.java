/*
 * Sends text to a part-of-speech tagging service with an HTTP GET and turns the JSON reply into a
 * flat list of morphemes. getPOSWithAPI reads the whole body, decodes the "result" array into
 * sentences, and flattens their words' morphemes in order. The list then goes through
 * parseResultArray, which merges certain adjacent tag pairs into one entry, and through
 * parseSentenceForType, which rewrites each surface form by its tag. A null result means the call
 * failed, the status was not 200, or the reply had no "result" array.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme;
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APISense;
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIWord;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MisheelSentencePOS {
    /**
     * The method blocks on network I/O, so on Android it must run off the main thread;
     * UnsupportedEncodingException from encoding reaches the caller, while URL and I/O errors are
     * printed and end in null.
     */
    public static ArrayList<APIMorpheme> getPOSWithAPI(String text) throws UnsupportedEncodingException {
        String encText = URLEncoder.encode(text, "UTF-8");
        // The encoded text is appended as it is, so the base URL, whether from the system property
        // or the default, must already end with the query parameter and "=".
        String apiURL = System.getProperty("misheel.pos.url", "http://pos-tagger.example/?text=") + encText;    // json 형태

        try {
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.flush();
            wr.close();

            Integer responseCode = con.getResponseCode();

            // 정상 호출
            InputStream inputStream = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // readLine drops the line breaks, which the JSON parse does not need.
                response.append(inputLine);
            }
            in.close();
            con.disconnect();
            String responseBodyJson = response.toString();

            // Only exactly 200 passes; any other status the stream could still read, such as 204,
            // is printed and yields null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.out.println("[error] "+ responseBodyJson);
                return null;
            }

            JsonParser parser = new JsonParser();
            // JSON syntax errors and a top-level value that is not an object throw unchecked
            // exceptions, which the IOException handlers do not catch.
            JsonObject posResult = (JsonObject) parser.parse(responseBodyJson);
            JsonArray resultArrayJson = posResult.getAsJsonArray("result");

            if ( resultArrayJson == null){
                return null;
            }

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // APISense objects rather than generic maps.
            ArrayList<APISense> sentences = gson.fromJson(resultArrayJson, new TypeToken<ArrayList<APISense>>(){}.getType());

            Log.d("responBodyJson",responseBodyJson);
            Log.d("sentences", String.valueOf(sentences.size()));

            ArrayList<APIMorpheme> finalMorphemeArray = new ArrayList<>();

            // Flattening keeps the order of sentences, then words, then morphemes, so the list
            // follows the order of the input text.
            for (APISense sentence: sentences) {
                for (APIWord word: sentence.getWords()) {
                    finalMorphemeArray.addAll(word.getMorphs());
                }
            }
            finalMorphemeArray = parseResultArray(finalMorphemeArray);

            return finalMorphemeArray;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Walks the list with an index that moves by two after each merge and by one otherwise, and
     * copies unmatched morphemes unchanged.
     */
    public static ArrayList<APIMorpheme> parseResultArray(ArrayList<APIMorpheme> morphemes) {
        ArrayList<APIMorpheme> newArray = new ArrayList<>();

        int index = 0;
        while (index < morphemes.size()) {
            APIMorpheme morpheme = morphemes.get(index);
            Log.d(morpheme.morph, morpheme.type);
            // The last morpheme has no successor, so it is always copied as it is.
            if (index + 1 < morphemes.size()) {
                APIMorpheme nextMorph = morphemes.get(index + 1);

                // Every morpheme's type must be non-null here, since equals is called on it
                // directly.
                if (morpheme.type.equals("NNG") && nextMorph.type.equals("XSV")) {
                    // NNG + XSV: merged into one morpheme
                    String newMorph = morpheme.morph + nextMorph.morph;

                    // A merged entry gets an empty type, so parseSentenceForType falls to its
                    // default case and adds neither "다" nor "-": "A" (NNG) followed by "B" (XSV)
                    // becomes "AB".
                    newArray.add(new APIMorpheme(newMorph, "", false));
                    // A merged pair is not checked again, so the sequence NNG, XSV, XSA merges the
                    // first two and leaves the XSA morpheme alone.
                    index += 2;
                    continue;
                } else if (morpheme.type.equals("XR") && nextMorph.type.equals("XSA")) {
                    // XR + XSA: merged into one morpheme
                    String newMorph = morpheme.morph + nextMorph.morph;

                    newArray.add(new APIMorpheme(newMorph, "", false));
                    index += 2;
                    continue;
                } else if (morpheme.type.equals("NNG") && nextMorph.type.equals("XSA")) {
                    // NNG + XSA: merged into one morpheme
                    String newMorph = morpheme.morph + nextMorph.morph;

                    newArray.add(new APIMorpheme(newMorph, "", false));
                    index += 2;
                    continue;
                }
            }

            newArray.add(morpheme);
            index++;
        }
        return parseSentenceForType(newArray);
    }

    /**
     * Builds a new morpheme for each input: "A" tagged VV becomes "A다", "B" tagged EC becomes
     * "-B", and any other tag, including an empty one, keeps its text.
     */
    private static ArrayList<APIMorpheme> parseSentenceForType(ArrayList<APIMorpheme> newMorphemes) {
        ArrayList<APIMorpheme> newArray = new ArrayList<>();

        for (APIMorpheme morpheme: newMorphemes) {
            String newMorph = morpheme.morph;
            // The type is trimmed only for matching; the new morpheme keeps the original untrimmed
            // type string.
            String type = morpheme.type.trim();
            switch (type) {
                case "VA": //VA(용언) --> Verb & Adj
                    newMorph += "다";
                    break;
                case "VV": //VV(용언) --> Verb
                    newMorph += "다";
                    break;
                case "VX": //VX(보조용언) --> Verb
                    newMorph += "다";
                    break;
                case "VCN": //VCN(용언)
                    newMorph += "다";
                    break;
                case "EC": //EC(어미) --> Grammar
                case "EF": //EF(어미)
                case "EP": //EP(어미)
                case "ETN": //ETN(어미)
                case "ETM": //ETM(어미)
                    newMorph = "-" + newMorph;
                    break;
                // These tags get the same treatment as the default case; listing them changes
                // nothing in the output.
                case "NNG": //일반 명사
                case "NNP": //명사
                case "NNB": //명사
                case "NP": //명사
                case "NR": //명사
                case "VCP": //긍정지정사(이다)
                case "MM": //관형사
                case "MAG": //일반부사
                case "MAJ": //접속부사
                case "IC": //감탄사
                case "XPN": //접두사
                case "XSN": //접미사
                case "XSV": //동사파생접미사
                case "JX": // 보조사
                case "XSA": // 형용사파생접미사
                case "JKO": // 목적격조사
                case "JKG": // 관형격조사
                case "JC": // 접속조사
                case "JKS": // 주격조사
                case "JKB": // 부사격조사
                case "JKC": // 보격조사
                case "JKV": // 호격조사
                case "JKQ": // 인용격조사
                    break;
                default:
                    // "" --> nothing
                    break;
            }
            // Each output morpheme is a new object with selected set to false, so selection flags
            // from the input are not carried over.
            newArray.add(new APIMorpheme(newMorph,morpheme.type, false));
        }
        return newArray;
    }

    /**
     * Trims the ends and collapses each run of whitespace to one space: "  a \t b " becomes "a b".
     */
    static String removeMultipleSpace(String sentence) {
        sentence = sentence.trim();
        return sentence.replaceAll("\\s+" ," ");
    }

}
