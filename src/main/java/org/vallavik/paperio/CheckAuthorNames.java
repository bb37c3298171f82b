/*
 * Checks author names shaped as a surname followed by single-letter initials, such as "Abc D E",
 * and rewrites known irregular spellings into a stored display form. A name counts as acceptable
 * when a fixed regular expression matches it, or when getHardcodedName finds it in a long chain of
 * exact all-capitals keys. checkNames is the batch entry point. It trims each entry, swaps in a
 * table replacement when one exists, and otherwise asks checkRegex for a pass or fail that it only
 * reports. All checks share one compiled-pattern field, which each regex check recompiles and
 * overwrites before matching.
 */
package org.vallavik.paperio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances hold only the compiled pattern. The name table is code rather than data, so adding or
 * correcting a name means adding a branch to getHardcodedName. The entry points prepare their
 * input differently: matchesRegex trims and uppercases, checkRegex uses its argument exactly as
 * given, and checkNames trims but does not change case. The same raw string can therefore pass one
 * entry point and fail another.
 */
public class CheckAuthorNames {

    /**
     * Starts null and is replaced by every call to matchesRegex or checkRegex, each of which
     * compiles the same author-name expression just before matching. Right after any check, it
     * therefore holds that expression. A pattern set from outside through setRegexPattern lasts
     * only until the next check.
     */
    private Pattern regexPattern;

    /**
     * Returns whatever was compiled last. This is null if neither a check nor the setter has run
     * yet. It is the same object the checks match against.
     */
    public Pattern getRegexPattern(){
        return regexPattern;
    }

    /**
     * Compiles with default flags, so matching is case-sensitive, and drops the previous pattern.
     * If the expression is invalid, Pattern.compile throws PatternSyntaxException before the
     * assignment runs, so the old pattern stays in the field.
     */
    public void setRegexPattern(String regex){
        regexPattern = Pattern.compile(regex);
    }

    /**
     * Answers whether a name is acceptable without returning any rewritten form. The shape test
     * runs first and the table lookup second. Unlike checkNames, this method trims and uppercases
     * by itself, so padded or lowercase input can still reach the capitalized table keys. A null
     * argument fails at trim with a NullPointerException, and every call replaces regexPattern as
     * a side effect.
     */
    boolean matchesRegex(String authorName){
        // Trimming is needed because the pattern has no room for leading or trailing whitespace. "
        // Abc D" fails on its first character, and "Abc D " fails because the last initial must
        // end the string.
        String name = authorName.trim();
        // capitalized surname followed by one or more space-separated single-letter initials
        setRegexPattern("[A-Z][']?[a-z]*[-]?([A-Z]?[a-z]*)*[']?(\\s[sA-Z])+");
        // The surname part is one capital, an optional apostrophe, lowercase letters, one optional
        // hyphen, any run of pieces that are each an optional capital plus lowercase letters, and
        // an optional apostrophe. The initials part needs at least one pair of a single whitespace
        // and one capital or lowercase s. "Abc-Def G H" matches as A, bc, hyphen, Def, then " G"
        // and " H". "Abc DE" fails because E has no whitespace before it. "Abc" has no initial and
        // fails.
        Matcher m = regexPattern.matcher(name);
        // matches() must cover the whole trimmed string. Any extra character, such as a final
        // period, a second space or an accented letter outside a-z, makes the shape test fail and
        // falls through to the table.
        if(m.matches()){
            return true;
        }
        // Reached only when the regex has rejected the name. The lookup compares against
        // capitalized keys, so the name is uppercased with the default locale first: "Abc de" is
        // looked up as "ABC DE". Only the result's presence matters here; the replacement text
        // itself is discarded.
        String tmp = getHardcodedName(name.toUpperCase());
        // A found replacement makes the name acceptable even though its shape failed. A null
        // result means both tests failed, and the method returns false.
        if(tmp!=null && tmp.length() != 0){
            return true;
        }else {
            return false;
        }
    }

    /*
    * Author names must be in all capital letters for comparison.
    * */
    String getHardcodedName(String upperName){
        // Compares the whole argument against each key in turn with case-sensitive equals and
        // returns the stored form of the first equal key, or null if none is equal. Nothing is
        // trimmed or case-folded here. A key with a trailing or doubled space matches only input
        // that carries the same characters, and a capitalized key matches only input already in
        // capitals. Because the chain stops at the first equal key, branch order decides the
        // result for any key written more than once. A null argument throws NullPointerException
        // at the first equals.
        if(upperName.equals("AD-DAB'BAGH Y")){
            return "Ad-Dab'bagh Y";
        }else if(upperName.equals("ADAM, M J")){
            return "Adam M J";
        }else if(upperName.equals("ADAMS JR R B")){
            return "Adams Jr R B";
        }else if(upperName.equals("ADLAM  A L R")) {
            return "Adlam A L R";
        }else if(upperName.equals("ADLAM A L R")) {
            return "Adlam A L R";
        }else if(upperName.equals("ALEXANDER GE")){
            return "Alexander G E";
        }else if(upperName.equals("ALI-CHÉRIF A")){
            return "Ali-Chérif A";
        }else if(upperName.equals("ALPÉROVITCH A")){
            return "Alpérovitch A";
        }else if(upperName.equals("ALTING VON GEUSAU N J")){
            return "Alting von Geusau N J";
        }else if(upperName.equals("ALZHEIMER'S DISEASE NEUROIMAGING INITIATIVE")){
            return "Alzheimer's Disease Neuroimaging Initiative";
        }else if(upperName.equals("AMARO E JR")){
            return "Amaro Jr E";
        }else if(upperName.equals("ANTONIA PARCET M")){
            return "Antonia Parcet M";
        }else if(upperName.equals("APKARIAN, A V")){
            return "Apkarian A V";
        }else if(upperName.equals("ARBIB MA")){
            return "Arbib M A";
        }else if(upperName.equals("ARNOLD DL")){
            return "Arnold D L";
        }else if(upperName.equals("AU DUONG M V")){
            return "Au Duong M V";
        }else if(upperName.equals("AU DUONG MV")){
            return "Au Duong M V";
        }else if(upperName.equals("AZEVEDO IGNACIO F")){
            return "Azevedo Ignacio F";
        }else if(upperName.equals("BAARSGAARD HANSEN S")){
            return "Baarsgaard Hansen S";
        }else if(upperName.equals("BACH, D R")){
            return "Bach D R";
        }else if(upperName.equals("BACHMAN CG")){
            return "Bachman C G";
        }else if(upperName.equals("BANZETT RB")){
            return "Banzett R B";
        }else if(upperName.equals("BANZETT RB")){
            return "Banzett R B";
        }else if(upperName.equals("BAR K-J")){
            return "Bar K-J";
        }else if(upperName.equals("BARRÉ L")){
            return "Barré L";
        }else if(upperName.equals("BARTHÉLÉMY C")){
            return "Barthélémy C";
        }else if(upperName.equals("BARTHÉLÉMY JC")){
            return "Barthélémy J C";
        }else if(upperName.equals("BEHRENS MI")){
            return "Behrens M I";
        }else if(upperName.equals("BEILOCK SL")){
            return "Beilock SL";
        }else if(upperName.equals("BERGÉ D")){
            return "Bergé D";
        }else if(upperName.equals("BERGER HJ")){
            return "Berger H J";
        }else if(upperName.equals("BLONDER L X ")){
            return "Blonder L X";
        }else if(upperName.equals("BOLES PONTO L L")){
            return "Boles Ponto L L";
        }else if(upperName.equals("BOLES PONTO LL")){
            return "Boles Ponto L L";
        }else if(upperName.equals("BÖLTE S")){
            return "Bölte S";
        }else if(upperName.equals("BORSOOK, D")){
            return "Borsook D";
        }else if(upperName.equals("BOUCARD CC")){
            return "Boucard C C";
        }else if(upperName.equals("BUSTAMANTE JC")){
            return "Bustamante JC";
        }else if(upperName.equals("CACIOPPO JT")){
            return "Cacioppo J T";
        }else if(upperName.equals("CARPENTER JR W T")){
            return "Carpenter Jr W T";
        }else if(upperName.equals("CHAN SW")){
            return "Chan S W";
        }else if(upperName.equals("CHASE HW")){
            return "Chase H W";
        }else if(upperName.equals("CHÉTELAT G")) {
            return "Chételat G";
        }else if(upperName.equals("CLEARE A\u00a0 J")) {
            return "Cleare A J";
        }else if(upperName.equals("COHEN KADOSH R")){
            return "Cohen Kadosh R";
        }else if(upperName.equals("COMITE, A R")){
            return "Comite A R";
        }else if(upperName.equals("CONCHA")){
            return "Concha B";
        }else if(upperName.equals("COOK III E W")){
            return "Cook III E W";
        }else if(upperName.equals("COOLS AR")){
            return "Cools A R";
        }else if(upperName.equals("CORRADI-DELL'ACQUA C")){
            return "Corradi-Dell'Acqua C";
        }else if(upperName.equals("CORTES B")){
            return "Cortes B";
        }else if(upperName.equals("CORVOL JC")){
            return "Corvol J C";
        }else if(upperName.equals("COZZONE PJ")){
            return "Cozzone P J";
        }else if(upperName.equals("CREED\u00a0 F")) {
            return "Creed F";
        }else if(upperName.equals("D'AMATO T")){
            return "d'Amato T";
        }else if(upperName.equals("D'AVOSSA G")){
            return "d'Avossa G";
        }else if(upperName.equals("D'SOUZA A A")){
            return "d'Souza A A";
        }else if(upperName.equals("DA SILVA H H")){
            return "da Silva H H";
        }else if(upperName.equals("DE ARAUJO I E T")){
            return "de Araujo I E T";
        }else if(upperName.equals("DE ARAUJO I E")){
            return "de Araujo I E";
        }else if(upperName.equals("DE ARAUJO-FILHO G M")){
            return "de Araujo-Filho G M";
        }else if(upperName.equals("DE BEAUREPAIRE R")){
            return "de Beaurepaire R";
        }else if(upperName.equals("DE BLESER R")){
            return "De Bleser R";
        }else if(upperName.equals("DE BOISSEZON X")){
            return "De Boissezon X";
        }else if(upperName.equals("DE BRITO S A")){
            return "De Brito S A";
        }else if(upperName.equals("DE BRUIN E A")){
            return "de Bruin E A";
        }else if(upperName.equals("DE CARO M F")){
            return "De Caro M F";
        }else if(upperName.equals("DE CASTRO C C")){
            return "de Castro C C";
        }else if(upperName.equals("DE CASTRO-MANGLANO P")){
            return "de Castro-Manglano P";
        }else if(upperName.equals("DE COL R")){
            return "De Col R";
        }else if(upperName.equals("DE COLLE C")){
            return "De Colle C";
        }else if(upperName.equals("DE DEYN P P")){
            return "De Deyn P P";
        }else if(upperName.equals("DE DIEGO BALAGUER R")){
            return "de Diego Balaguer R";
        }else if(upperName.equals("DE DIEGO-ADELINO J")){
            return "de Diego-Adelino J";
        }else if(upperName.equals("DE GASPARI D")){
            return "De Gaspari D";
        }else if(upperName.equals("DE GELDER B")){
            return "de Gelder B";
        }else if(upperName.equals("DE GEUS E J C")){
            return "de Geus E J C";
        }else if(upperName.equals("DE GIOVANNI U")){
            return "De Giovanni U";
        }else if(upperName.equals("DE GRAAF C")){
            return "de Graaf C";
        }else if(upperName.equals("DE GRANDIS D")){
            return "De Grandis D";
        }else if(upperName.equals("DE GRECK M")){
            return "de Greck M";
        }else if(upperName.equals("DE GREIFF A")){
            return "de Greiff A";
        }else if(upperName.equals("DE HAAN B")){
            return "de Haan B";
        }else if(upperName.equals("DE HAAN M")){
            return "de Haan M";
        }else if(upperName.equals("DE JONG B M")){
            return "de Jong B M";
        }else if(upperName.equals("DE KLOET C S")){
            return "de Kloet C S";
        }else if(upperName.equals("DE LA SAYETTE V")){
            return "de la Sayette V";
        }else if(upperName.equals("DE LAFORTE C")){
            return "de Laforte C";
        }else if(upperName.equals("DE LANGE F P")){
            return "de Lange F P";
        }else if(upperName.equals("DE LEERSNYDER H")){
            return "De Leersnyder H";
        }else if(upperName.equals("DE LEEUW R")){
            return "de Leeuw R";
        }else if(upperName.equals("DE LEON M J")){
            return "de Leon M J";
        }else if(upperName.equals("DE LEUCIO A")){
            return "De Leucio A";
        }else if(upperName.equals("DE LUCA J")){
            return "De Luca J";
        }else if(upperName.equals("DE LUCA M")){
            return "De Luca M";
        }else if(upperName.equals("DE MARCHENA A")){
            return "de Marchena A";
        }else if(upperName.equals("DE MICCO R")){
            return "de Micco R";
        }else if(upperName.equals("DE MICHELE G")){
            return "De Michele G";
        }else if(upperName.equals("DE NIL L F")){
            return "De Nil L F";
        }else if(upperName.equals("DE OLIVEIRA E")){
            return "de Oliveira E";
        }else if(upperName.equals("DE OLIVEIRA L")){
            return "de Oliveira L";
        }else if(upperName.equals("DE OLIVEIRA-SOUZA R")){
            return "de Oliveira-Souza R";
        }else if(upperName.equals("DE QUERVAIN D J-F")){
            return "de Quervain D J-F";
        }else if(upperName.equals("DE REUCK J")){
            return "De Reuck J";
        }else if(upperName.equals("DE ROVER M")){
            return "de Rover M";
        }else if(upperName.equals("DE RUITER M B")){
            return "De Ruiter M B";
        }else if(upperName.equals("DE SAINT MARTIN A")){
            return "de Saint Martin A";
        }else if(upperName.equals("DE SANCTIS T")){
            return "De Sanctis T";
        }else if(upperName.equals("DE SANTI S")){
            return "De Santi S";
        }else if(upperName.equals("DE SIMONE A")){
            return "de Simone A";
        }else if(upperName.equals("DE SIMONE V")){
            return "De Simone V";
        }else if(upperName.equals("DE SMEDT B")){
            return "De Smedt B";
        }else if(upperName.equals("DE SONNEVILLE L")){
            return "de Sonneville L";
        }else if(upperName.equals("DE SOUZA J F")){
            return "De Souza J F";
        }else if(upperName.equals("DE STEFANO N")){
            return "De Stefano N";
        }else if(upperName.equals("DE VOLDER A")){
            return "De Volder A";
        }else if(upperName.equals("DE VRIES P J")){
            return "De Vries P J";
        }else if(upperName.equals("DE WAELE C")){
            return "de Waele C";
        }else if(upperName.equals("DE WEERD P")){
            return "De Weerd P";
        }else if(upperName.equals("DE WIN M M L")){
            return "De Win M M L";
        }else if(upperName.equals("DE WIN M")){
            return "de Win M";
        }else if(upperName.equals("DE ZUBICARAY G I")){
            return "de Zubicaray G I";
        }else if(upperName.equals("DEFER GL")){
            return "Defer G L";
        }else if(upperName.equals("DEL CASALE A")){
            return "Del Casale A";
        }else if(upperName.equals("DEL CASALE AL")){
            return "Del Casale Al";
        }else if(upperName.equals("DEL FANTE P")){
            return "Del Fante P";
        }else if(upperName.equals("DEL FIORE G")){
            return "Del Fiore G";
        }else if(upperName.equals("DEL GIUDICE F")){
            return "Del Giudice F";
        }else if(upperName.equals("DEL GRATTA C")){
            return "Del Gratta C";
        }else if(upperName.equals("DEL PARIGI A")){
            return "Del Parigi A";
        }else if(upperName.equals("DEL RIO-PORTILLA Y")){
            return "del Rio-Portilla Y";
        }else if(upperName.equals("DEL SOLE A")){
            return "Del Sole A";
        }else if(upperName.equals("DEL VECCHIO W")){
            return "Del Vecchio W";
        }else if(upperName.equals("DELEMARRE-VAN DE WAAL H A")){
            return "Delemarre-Van de Waal H A";
        }else if(upperName.equals("DELLA NAVE R")){
            return "Della Nave R";
        }else if(upperName.equals("DELLA ROSA A")){
            return "Della Rosa A";
        }else if(upperName.equals("DELLA ROSA P")){
            return "Della Rose P";
        }else if(upperName.equals("DELLA ROSE P")){
            return "Della Rose P";
        }else if(upperName.equals("DEN BOER J A")){
            return "den Boer J A";
        }else if(upperName.equals("DEN HEETEN G J")){
            return "den Heeten G J";
        }else if(upperName.equals("DEN OUDEN H E M")){
            return "den Ouden H E M";
        }else if(upperName.equals("DENG MY")){
            return "Deng M Y";
        }else if(upperName.equals("DES PORTES V")){
            return "des Portes V";
        }else if(upperName.equals("DETOLEDO-MORRELL L")){
            return "deToledo-Morrell L";
        }else if(upperName.equals("DEUCHERT, M")){
            return "Deuchert M";
        }else if(upperName.equals("DEUTSCHLÄNDER A")){
            return "Deutschländer A";
        }else if(upperName.equals("DEZUBICARAY G I")){
            return "de Zubicaray G I";
        }else if(upperName.equals("DI GIORGIO A")){
            return "Di Giorgio A";
        }else if(upperName.equals("DI LUCA M")){
            return "Di Luca M";
        }else if(upperName.equals("DI MATTEO R")){
            return "Di Matteo R";
        }else if(upperName.equals("DI PAOLA M")){
            return "Di Paola M";
        }else if(upperName.equals("DI PASQUALE A")){
            return "Di Pasquale A";
        }else if(upperName.equals("DI RUSSO F")){
            return "Di Russo F";
        }else if(upperName.equals("DI SALLE F")){
            return "Di Salle F";
        }else if(upperName.equals("DIERCKX RA")){
            return "Dierckx R A";
        }else if(upperName.equals("DOS SANTOS V")){
            return "Dos Santos V";
        }else if(upperName.equals("DU MONTCEL S T")){
            return "du Montcel S T";
        }else if(upperName.equals("DUBEAU MC")){
            return "Dubeau M C";
        }else if(upperName.equals("EDWARDS, A")){
            return "Edwards A";
        }else if(upperName.equals("EGGERS SD")){
            return "Eggers S D";
        }else if(upperName.equals("EL-GUEBALY N")){
            return "el-Guebaly N";
        }else if(upperName.equals("ELY TD")){
            return "Ely T D";
        }else if(upperName.equals("EMMANUELLE DUGUÉ A")) {
            return "Emmanuelle Dugué A";
        }else if(upperName.equals("ERB M ")) { //contains extra spaces
            return "Erb M";
        }else if(upperName.equals("EVANS AC")){
            return "Evans A C";
        }else if(upperName.equals("FERREIRA COSTA A L")){
            return "Ferreira Costa A L";
        }else if(upperName.equals("FFYTCHE D")){
            return "Ffytche D";
        }else if(upperName.equals("FISHMAN, S")){
            return "Fishman S";
        }else if(upperName.equals("FORBES EE")){
            return "Forbes E E";
        }else if(upperName.equals("FÖRSCHLER A")){
            return "Förschler A";
        }else if(upperName.equals("FRANCA M C JR")){
            return "Franca M C Jr";
        }else if(upperName.equals("FRISTON KJ")){
            return "Friston K J";
        }else if(upperName.equals("FRUHMANN BERGER M")){
            return "Fruhmann Berger M";
        }else if(upperName.equals("FU C H.Y.")){
            return "Fu C H Y";
        }else if(upperName.equals("GARCIA VAZQUEZ V")){
            return "Garcia Vazquez V";
        }else if(upperName.equals("GARCIA-RIZO C")){
            return "Garc\u0131a-Rizo C";
        }else if(upperName.equals("GÄRTNER J")){
            return "Gärtner J";
        }else if(upperName.equals("GELNAR, P A")){
            return "Gelnar P A";
        }else if(upperName.equals("GENIK II R J")){
            return "Genik II R J";
        }else if(upperName.equals("GIESSER BS")){
            return "Giesser B S";
        }else if(upperName.equals("GIOIA CM")){
            return "Gioia C M";
        }else if(upperName.equals("GONZALES ANDINO S L")){
            return "Gonzales Andino S L";
        }else if(upperName.equals("GONZALEZ\u00a0 A")) {
            return "Gonzalez A";
        }else if(upperName.equals("GONZALEZ, R G")){
            return "Gonzalez R G";
        }else if(upperName.equals("GORNO-TEMPINI M L ")){//extra spaces
            return "Gorno-Tempini M L";
        }else if(upperName.equals("GRAFTON ST")){
            return "Grafton S T";
        }else if(upperName.equals("GRAVE DE PERALTA R")){
            return "Grave de Peralta R";
        }else if(upperName.equals("GREGOIRE M-C")){
            return "Gregoire M-C";
        }else if(upperName.equals("GRETHE JS")){
            return "Grethe J S";
        }else if(upperName.equals("GROSS RG")){
            return "Gross R G";
        }else if(upperName.equals("HA S-Y")){
            return "Ha S Y";
        }else if(upperName.equals("HAGER OM")){
            return "Hager O M";
        }else if(upperName.equals("HAMANN SB")){
            return "Hamann S B";
        }else if(upperName.equals("HAMILTON A F DE C")){
            return "Hamilton A F de C";
        }else if(upperName.equals("HARMER CJ")){
            return "Harmer C J";
        }else if(upperName.equals("HART JR J")){
            return "Hart Jr J";
        }else if(upperName.equals("HARTMANN-RIEMER MN")){
            return "Hartmann-Riemer M N";
        }else if(upperName.equals("HAYNES JD")){
            return "Haynes J D";
        }else if(upperName.equals("HENDRIKS G-J")){
            return "Hendriks G-J";
        }else if(upperName.equals("HICHWA RD")){
            return "Hichwa R D";
        }else if(upperName.equals("HOGAN AM")){
            return "Hogan A M";
        }else if(upperName.equals("HOLTMANNSPÖTTER M")){
            return "Holtmannspötter M";
        }else if(upperName.equals("HOON SUNG Y")){
            return "Hoon Sung Y";
        }else if(upperName.equals("HOWARD III M A")){
            return "Howard III M A";
        }else if(upperName.equals("HSIUNG G-Y R")){
            return "Hsiung G Y R";
        }else if(upperName.equals("HU SH")){
            return "Hu S H";
        }else if(upperName.equals("HÜFNER K")){
            return "Hüfner K";
        }else if(upperName.equals("HULSHOFF POL H E")){
            return "Hulshoff Pol H E";
        }else if(upperName.equals("HUMMEL HM")){
            return "Hummel H M";
        }else if(upperName.equals("IANNETTI GD")){
            return "Iannetti G D";
        }else if(upperName.equals("IVRY RB")){
            return "Ivry R B";
        }else if(upperName.equals("JÄÄSKELÄINEN E")){
            return "Jääskeläinen E";
        }else if(upperName.equals("JACK C R JR.")){
            return "Jack C R Jr.";
        }else if(upperName.equals("JACKSON III O")){
            return "Jackson III O";
        }else if(upperName.equals("JANSE VAN RENSBURG K")){
            return "Janse Van Rensburg K";
        }else if(upperName.equals("JATZKO ALEXANDER")){
            return "Jatzko A";
        }else if(upperName.equals("JENNINGS JM")){
            return "Jennings J M";
        }else if(upperName.equals("KADOSH KC")){
            return "Kadosh K C";
        }else if(upperName.equals("KADOSH RC")){
            return "Kadosh R C";
        }else if(upperName.equals("KANNO I ")){//extra spaces
            return "Kanno I";
        }else if(upperName.equals("KILTS CD")){
            return "Kilts C D";
        }else if(upperName.equals("KIM D-K")){
            return "Kim D K";
        }else if(upperName.equals("KIM J-W")){
            return "Kim J-W";
        }else if(upperName.equals("KIM S-S")){
            return "Kim S S";
        }else if(upperName.equals("KLEIN  T A")) {
            return "Klein T A";
        }else if(upperName.equals("KÖNIG D")){
            return "König D";
        }else if(upperName.equals("KOSSLYN SM")){
            return "Kosslyn S M";
        }else if(upperName.equals("KOZICKY J-M")){
            return "Kozicky J M";
        }else if(upperName.equals("KRAGULJAC NV")){
            return "Kraguljac N V";
        }else if(upperName.equals("KRAUSS, B R")){
            return "Krauss B R";
        }else if(upperName.equals("KRUGER T H.C.")){
            return "Kruger T H C";
        }else if(upperName.equals("KÜBLER D")){
            return "Kübler D";
        }else if(upperName.equals("KUELZ AK")){
            return "Kuelz A K";
        }else if(upperName.equals("KÜNIG G")){
            return "Künig G";
        } else if(upperName.equals("LABARBARA EJ")){
            return "LaBarbara E J";
        } else if(upperName.equals("LAFONTAINE A-L")){
            return "Lafontaine A L";
        } else if(upperName.equals("LAGANÀ MM")) {
            return "Laganà M M";
        } else if(upperName.equals("LANE RD")){
            return "Lane R D";
        } else if(upperName.equals("LE BARS D")){
            return "Le Bars D";
        } else if(upperName.equals("LE BAS J F")){
            return "Le Bas J F";
        } else if(upperName.equals("LE BASTARD G")){
            return "Le Bastard G";
        } else if(upperName.equals("LE BER I")){
            return "Le Ber I";
        } else if(upperName.equals("LE BIHAN D")){
            return "Le Bihan D";
        } else if(upperName.equals("LE CLEC'H G")){
            return "Le Clec'H G";
        } else if(upperName.equals("LE THUC V")){
            return "le Thuc V";
        } else if(upperName.equals("LEE J-S")){
            return "Lee J S";
        } else if(upperName.equals("LERCH JP")){
            return "Lerch J P";
        } else if(upperName.equals("LESLIE  W D")) {
            return "Leslie W D";
        } else if(upperName.equals("LI CS")){
            return "Li C S";
        } else if(upperName.equals("LI WF")){
            return "Li W F";
        } else if(upperName.equals("LIANG TW")){
            return "Liang T W";
        } else if(upperName.equals("LINCOLN SG")){
            return "Lincoln S G";
        } else if(upperName.equals("LINCOLN SH")){
            return "Lincoln S H";
        } else if(upperName.equals("LLOPIS JJ")){
            return "Llopis J J";
        } else if(upperName.equals("LO BIANCO L")){
            return "Lo Bianco L";
        } else if(upperName.equals("LOBAUGH NJ")){
            return "Lobaugh N J";
        } else if(upperName.equals("LOO S\u00a0 K")) {
            return "Loo S K";
        } else if(upperName.equals("LYONS IM")){
            return "Lyons I M";
        } else if(upperName.equals("MACDONALD III A W")){
            return "MacDonald III A W";
        } else if(upperName.equals("MACHULDA MM")){
            return "Machulda M M";
        } else if(upperName.equals("MACKEY SC")){
            return "Mackey S C";
        } else if(upperName.equals("MANGIN JF")){
            return "Mangin J F";
        } else if(upperName.equals("MANTOVANI GUERREIRO C A")){
            return "Mantovani Guerreiro C A";
        } else if(upperName.equals("MARCO DE LUCAS E")){
            return "Marco de Lucas E";
        } else if(upperName.equals("MCDONALD-MCGINN D M")){
            return "McDonald-McGinn D M";
        } else if(upperName.equals("MCINTOSH AR")){
            return "McIntosh A R";
        } else if(upperName.equals("MCMILLAN CT")){
            return "McMillan C T";
        } else if(upperName.equals("MEIR WEIL Y")){
            return "Meir Weil Y";
        } else if(upperName.equals("MOTL RW")){
            return "Motl R W";
        } else if(upperName.equals("MOURAO - MIRANDA J")){
            return "Mourao-Miranda J";
        } else if(upperName.equals("MRC AIMS CONSORTIUM")){
            return "MRC AIMS Consortium";
        } else if(upperName.equals("MÜLLER H P")){
            return "Müller H P";
        } else if(upperName.equals("MÜLLER R A")){
            return "Müller R A";
        } else if(upperName.equals("MULNIER HE")){
            return "Mulnier H E";
        } else if(upperName.equals("MULNIER HE")){
            return "Mulnier H E";
        } else if(upperName.equals("N KANWISHER")){
            return "Kanwisher N";
        } else if(upperName.equals("NEUROIMAGING NETWORK OF THE ECNP NETWORKS INITIATIVE")){
            return "Neuroimaging Network of the ECNP networks initiative";
        } else if(upperName.equals("NIEMINEN-VON WENDT")){
            return "Nieminen-von Wendt";
        } else if(upperName.equals("NISTICÒ R")){
            return "Nisticò R";
        } else if(upperName.equals("NIXON P D ")){
            return "Nixon P D";
        } else if(upperName.equals("O'NEIL-PIROZZI T M")){
            return "O'Neil-Pirozzi T M";
        } else if(upperName.equals("OLLINGER JM")){
            return "Ollinger J M";
        } else if(upperName.equals("OP DE BEECK H P")){
            return "Op de Beeck H P";
        } else if(upperName.equals("OZONOFF SJ")){
            return "Ozonoff S J";
        } else if(upperName.equals("PANTEL PM")){
            return "Pantel P M";
        } else if(upperName.equals("PARK K-Y")){
            return "Park K Y";
        } else if(upperName.equals("PASSINGHAM R E ")){//extra spaces
            return "Passingham R E";
        } else if(upperName.equals("PATTERSON J C 2ND")){
            return "Patterson J C 2nd";
        } else if(upperName.equals("PEGORS TERESA")){
            return "Pegors T";
        } else if(upperName.equals("PENNER I-K")){
            return "Penner I K";
        } else if(upperName.equals("PETERSSON KM")){
            return "Petersson K M";
        } else if(upperName.equals("PFUELLER CF")){
            return "Pfueller C F";
        } else if(upperName.equals("POLINE JB")){
            return "Poline J B";
        } else if(upperName.equals("PRAMSTALLER PP")){
            return "Pramstaller P P";
        } else if(upperName.equals("PRECHTL DE HERNANDEZ C G")){
            return "Prechtl de Hernandez C G";
        } else if(upperName.equals("PRICE CJ")){
            return "Price C J";
        } else if(upperName.equals("REID MA")){
            return "Reid M A";
        } else if(upperName.equals("REYNOLDS III C F")){
            return "Reynolds III C F";
        } else if(upperName.equals("ROSEN SD")){
            return "Rosen S D";
        } else if(upperName.equals("ROSEN SD")){
            return "Rosen S D";
        } else if(upperName.equals("ROUTLEDGE  C")){
            return "Routledge C";
        } else if(upperName.equals("SAKAI KL")){
            return "Sakai K L";
        } else if(upperName.equals("SAMSON RS")){
            return "Samson R S";
        } else if(upperName.equals("SANTARELLI MF")){
            return "Santarelli M F";
        } else if(upperName.equals("SANTOS DA SILVA M")){
            return "Santos da Silva M";
        } else if(upperName.equals("SAUNDERS DE")){
            return "Saunders D E";
        } else if(upperName.equals("SCHLÖSSER R G M")){
            return "Schlösser R G M";
        } else if(upperName.equals("SCHMIDT GL")){
            return "Schmidt G L";
        } else if(upperName.equals("SCHÖNFELDT-LECUONA C")){
            return "Schönfeldt-Lecuona C";
        } else if(upperName.equals("SCHÖNKNECHT P")){
            return "Schönknecht P";
        } else if(upperName.equals("SCHRÖDER J")){
            return "Schröder J";
        } else if(upperName.equals("SCOTT-VAN ZEELAND A A")){
            return "Scott-Van Zeeland A A";
        } else if(upperName.equals("SECO DE HERRERA A G")){
            return "Seco de Herrera A G";
        } else if(upperName.equals("SHEEHE, P R")){
            return "Sheehe P R";
        } else if(upperName.equals("SHEN YF")){
            return "Shen Y F";
        } else if(upperName.equals("SHIN H-W")){
            return "Shin H W";
        } else if(upperName.equals("SICOTTE NL")){
            return "Sicotte N L";
        } else if(upperName.equals("SIMON JJ")){
            return "Simon J J";
        } else if(upperName.equals("SLED J G")){
            return "Sled J G";
        } else if(upperName.equals("SLED JG")){
            return "Sled J G";
        } else if(upperName.equals("SNOOK EM")){
            return "Snook E M";
        } else if(upperName.equals("ST. GERMAIN S A")){
            return "St. Germain S A";
        } else if(upperName.equals("ST. JACQUES P")){
            return "St. Jacques P";
        } else if(upperName.equals("STAINES W R ")){//extra spaces
            return "Staines W R";
        } else if(upperName.equals("STAINES WR")){
            return "Staines W R";
        } else if(upperName.equals("SWERDLOFF RS")){
            return "Swerdloff RS";
        } else if(upperName.equals("SZEVERENYI, N M")){
            return "Szeverenyi N M";
        } else if(upperName.equals("TANG L-R")){
            return "Tang L R";
        } else if(upperName.equals("TAYLOR TAVARES J V")){
            return "Taylor Tavares J V";
        } else if(upperName.equals("TEBARTZ VAN ELST L")){
            return "Tebartz van Elst L";
        } else if(upperName.equals("THIEBAUT DE SCHOTTEN M")){
            return "Thiebaut de Schotten M";
        } else if(upperName.equals("TINTORÉ M")){
            return "Tintoré M";
        } else if(upperName.equals("TODD CONSTABLE R")){
            return "Todd Constable R";
        } else if(upperName.equals("TURBELIN MR")){
            return "Turbelin M R";
        } else if(upperName.equals("URRY  H L")){
            return "Urry H L";
        } else if(upperName.equals("VADEN K L JR")){
            return "Vaden K L Jr";
        } else if(upperName.equals("VALABRÈGUE R")){
            return "Valabrègue R";
        } else if(upperName.equals("VALENTE A A JR")){
            return "Valente A A Jr";
        } else if(upperName.equals("VALENTE A COM.GARBEREX.TOOL.A JR")){
            return "Valente A Jr";
        } else if(upperName.equals("VAN 'T ENT D")){
            return "van 't Ent D";
        } else if(upperName.equals("VAN AMELSVOORT T")){
            return "Van Amelsvoort T";
        } else if(upperName.equals("VAN BAAL G C")){
            return "van Baal G C";
        } else if(upperName.equals("VAN BALKOM A J L M")){
            return "van Balkom A J L M";
        } else if(upperName.equals("VAN BALKOM A J")){
            return "van Balkom A J";
        } else if(upperName.equals("VAN BEEK M")){
            return "van Beek M";
        } else if(upperName.equals("VAN BEILEN M")){
            return "van Beilen M";
        } else if(upperName.equals("VAN BERKUM J J A")){
            return "Van Berkum J J A";
        } else if(upperName.equals("VAN BERKUM J")){
            return "van Berkum J";
        } else if(upperName.equals("VAN BORSEL J")){
            return "Van Borsel J";
        } else if(upperName.equals("VAN BOVEN R W")){
            return "Van Boven R W";
        } else if(upperName.equals("VAN BOXTEL M P")){
            return "van Boxtel M P";
        } else if(upperName.equals("VAN BROECKHOVEN P C A")){
            return "van Broeckhoven P C A";
        } else if(upperName.equals("VAN BUCHEM M A")){
            return "van Buchem M A";
        } else if(upperName.equals("VAN BUUREN M")){
            return "van Buuren M";
        } else if(upperName.equals("VAN DE MOORTELE P F")){
            return "Van De Moortele P F";
        } else if(upperName.equals("VAN DE PAVERT S H")){
            return "van de Pavert S H";
        } else if(upperName.equals("VAN DE VEN V")){
            return "van de Ven V";
        } else if(upperName.equals("VAN DEERLIN V")){
            return "Van Deerlin V";
        } else if(upperName.equals("VAN DEN BAN E")){
            return "Van Den Ban E";
        } else if(upperName.equals("VAN DEN BERG S M")){
            return "van den Berg S M";
        } else if(upperName.equals("VAN DEN BERG-LENSSEN M M C")){
            return "Van den Berg-Lenssen M M C";
        } else if(upperName.equals("VAN DEN BRINK W")){
            return "Van Den Brink W";
        } else if(upperName.equals("VAN DEN HEUVEL M")){
            return "van den Heuvel M";
        } else if(upperName.equals("VAN DEN HEUVEL O A")){
            return "van den Heuvel O A";
        } else if(upperName.equals("VAN DEN HUEVEL O A")){
            return "van den Huevel O A";
        } else if(upperName.equals("VAN DEN NOORT M")){
            return "van den Noort M";
        } else if(upperName.equals("VAN DEN WILDENBERG W P M")){
            return "van den Wildenberg W P M";
        } else if(upperName.equals("VAN DER FLIER W")){
            return "van der Flier W";
        } else if(upperName.equals("VAN DER GAAG R J")){
            return "van der Gaag R J";
        } else if(upperName.equals("VAN DER GEEST J N")){
            return "Van der Geest J N";
        } else if(upperName.equals("VAN DER GRAAF F H C E")){
            return "van der Graaf F H C E";
        } else if(upperName.equals("VAN DER GROND J")){
            return "van der Grond J";
        } else if(upperName.equals("VAN DER HORST C")){
            return "van der Horst C";
        } else if(upperName.equals("VAN DER LINDEN J A")){
            return "van der Linden J A";
        } else if(upperName.equals("VAN DER LINDEN M")){
            return "Van der Linden M";
        } else if(upperName.equals("VAN DER LUGT A")){
            return "van der Lugt A";
        } else if(upperName.equals("VAN DER MEER E")){
            return "van der Meer E";
        } else if(upperName.equals("VAN DER MEER L")){
            return "van der Meer L";
        } else if(upperName.equals("VAN DER MEERE J J")){
            return "van der Meere J J";
        } else if(upperName.equals("VAN DER MOLEN M W")){
            return "van der Molen M W";
        } else if(upperName.equals("VAN DER TWEEL I")){
            return "van der Tweel I";
        } else if(upperName.equals("VAN DER VEEN F M")){
            return "van der Veen F M";
        } else if(upperName.equals("VAN DER WEE N J A")){
            return "van der Wee N J A";
        } else if(upperName.equals("VAN DER WEE N J")){
            return "van der Wee N J";
        } else if(upperName.equals("VAN DER WERF SP")){
            return "van der Werf S P";
        } else if(upperName.equals("VAN DER WERF Y D")){
            return "Van Der Werf Y D";
        } else if(upperName.equals("VAN DEURSEN J A")){
            return "van Deursen J A";
        } else if(upperName.equals("VAN DIJK P")){
            return "van Dijk P";
        } else if(upperName.equals("VAN DITZHUIJZEN J")){
            return "van Ditzhuijzen J";
        } else if(upperName.equals("VAN DOMBURGH L")){
            return "Van Domburgh L";
        } else if(upperName.equals("VAN DUINEN H")){
            return "van Duinen H";
        } else if(upperName.equals("VAN DYCK R")){
            return "van Dyck R";
        } else if(upperName.equals("VAN ECK-SMIT B L")){
            return "van Eck-Smit B L";
        } else if(upperName.equals("VAN EIJNDHOVEN P")){
            return "van Eijndhoven P";
        } else if(upperName.equals("VAN EIMEREN L")){
            return "van Eimeren L";
        } else if(upperName.equals("VAN EIMEREN T")){
            return "van Eimeren T";
        } else if(upperName.equals("VAN EIMEREN T")){
            return "van Eimeren T";
        } else if(upperName.equals("VAN ELST L T")){
            return "van Elst L T";
        } else if(upperName.equals("VAN ENGELAND H")){
            return "van Engeland H";
        } else if(upperName.equals("VAN ERMINGEN M")){
            return "van Ermingen M";
        } else if(upperName.equals("VAN ERP T G M")){
            return "Van Erp T G M";
        } else if(upperName.equals("VAN ERP T")){
            return "van Erp T";
        } else if(upperName.equals("VAN ESSEN D C")){
            return "Van Essen D C";
        } else if(upperName.equals("VAN GAAL S")){
            return "van Gaal S";
        } else if(upperName.equals("VAN GELDEREN P")){
            return "Van Gelderen P";
        } else if(upperName.equals("VAN GOOZEN S H M")){
            return "van Goozen S H M";
        } else if(upperName.equals("VAN HAREN E M N")){
            return "van Haren E M N";
        } else if(upperName.equals("VAN HAREN N E")){
            return "van Haren N E";
        } else if(upperName.equals("VAN HARTSKAMP J")){
            return "van Hartskamp J";
        } else if(upperName.equals("VAN HECKE P")){
            return "Van Hecke P";
        } else if(upperName.equals("VAN HEERINGEN K")){
            return "van Heeringen K";
        } else if(upperName.equals("VAN HELL H H")){
            return "Van Hell H H";
        } else if(upperName.equals("VAN HERRINGEN K")){
            return "van Heeringen K";
        } else if(upperName.equals("VAN HORN J D")){
            return "Van Horn J D";
        } else if(upperName.equals("VAN LAAR T")){
            return "van Laar T";
        } else if(upperName.equals("VAN LAERE K J")){
            return "Van Laere K J";
        } else if(upperName.equals("VAN LAERE K")){
            return "Van Laere K";
        } else if(upperName.equals("VAN LANCKER D")){
            return "Van Lancker D";
        } else if(upperName.equals("VAN LARE J")){
            return "Van Lare J";
        } else if(upperName.equals("VAN LEEMPUT K")){
            return "Van Leemput K";
        } else if(upperName.equals("VAN LEEUWEN M")){
            return "van Leeuwen M";
        } else if(upperName.equals("VAN LEIJENHORST L")){
            return "Van Leijenhorst L";
        } else if(upperName.equals("VAN LIESHOUT C F M")){
            return "van Lieshout C F M";
        } else if(upperName.equals("VAN MEGEN H J G M")){
            return "van Megen H J G M";
        } else if(upperName.equals("VAN MEIJEL E P")){
            return "van Meijel E P";
        } else if(upperName.equals("VAN METER J W")){
            return "Van Meter J W";
        } else if(upperName.equals("VAN METER J")){
            return "Van Meter J";
        } else if(upperName.equals("VAN MIER H")){
            return "van Mier H";
        } else if(upperName.equals("VAN OEL C J")){
            return "van Oel C J";
        } else if(upperName.equals("VAN OPPEN P")){
            return "van Oppen P";
        } else if(upperName.equals("VAN OS J")){
            return "van Os J";
        } else if(upperName.equals("VAN OSCH M J P")){
            return "van Osch M J P";
        } else if(upperName.equals("VAN RADENBORGH J")){
            return "van Radenborgh J";
        } else if(upperName.equals("VAN REE J M")){
            return "Van Ree J M";
        } else if(upperName.equals("VAN REEKUM C M")){
            return "van Reekum C M";
        } else if(upperName.equals("VAN ROOIJ S J")){
            return "van Rooij S J";
        } else if(upperName.equals("VAN SCHIJNDEL R")){
            return "van Schijndel R";
        } else if(upperName.equals("VAN SOMEREN E J")){
            return "Van Someren E J";
        } else if(upperName.equals("VAN STEENBURGH J J")){
            return "van Steenburgh J J";
        } else if(upperName.equals("VAN STRIEN N M")){
            return "Van Strien N M";
        } else if(upperName.equals("VAN TOL M J")){
            return "van Tol M J";
        } else if(upperName.equals("VAN TURENNOUT M")){
            return "van Turennout M";
        } else if(upperName.equals("VAN VEEN V")){
            return "van Veen V";
        } else if(upperName.equals("VAN WINGEN G")){
            return "van Wingen G";
        } else if(upperName.equals("VANDER WYK B C")){
            return "Vander Wyk B C";
        } else if(upperName.equals("VON ASTER M")){
            return "von Aster M";
        } else if(upperName.equals("VON ASTER M")){
            return "von Aster M";
        } else if(upperName.equals("VON BARDELEBEN U")){
            return "von Bardeleben U";
        } else if(upperName.equals("VON CRAMON D Y")){
            return "von Cramon D Y";
        } else if(upperName.equals("VON DEM HAGEN E A H")){
            return "von dem Hagen E A H";
        } else if(upperName.equals("VON DENEEN K M")){
            return "von Deneen K M";
        } else if(upperName.equals("VON DER GOLTZ C")){
            return "von der Goltz C";
        } else if(upperName.equals("VON EINSIEDEL H G")){
            return "von Einsiedel H G";
        } else if(upperName.equals("VON GUDENBERG A W")){
            return "von Gudenberg A W";
        } else if(upperName.equals("VON KAENEL S S")){
            return "Von Kaenel S S";
        } else if(upperName.equals("VON KIENLIN M")){
            return "von Kienlin M";
        } else if(upperName.equals("VON KNORRING L")){
            return "von Knorring L";
        } else if(upperName.equals("VON KRIEGSTEIN K")){
            return "von Kriegstein K";
        } else if(upperName.equals("VON WENDT L")){
            return "von Wendt L";
        } else if(upperName.equals("VOSKUHL RR")){
            return "Voskuhl R R";
        } else if(upperName.equals("WARNER\u00a0 G")) {
            return "Warner G";
        } else if(upperName.equals("WEI DT")){
            return "Wei D T";
        } else if(upperName.equals("WEI E-Q")){
            return "Wei E-Q";
        } else if(upperName.equals("WHEELER-KINGSHOTT CA")){
            return "Wheeler-Kingshott C A";
        } else if(upperName.equals("WHITE DM")){
            return "White D M";
        } else if(upperName.equals("WIMMER GE")){
            return "Wimmer G E";
        } else if(upperName.equals("WORSLEY KJ")){
            return "Worsley K J";
        } else if(upperName.equals("YAN LQ")){
            return "Yan L Q";
        } else if(upperName.equals("YOUNGER JW")){
            return "Younger J W";
        } else if(upperName.equals("YVES VON CRAMON D")){
            return "Yves von Cramon D";
        } else if(upperName.equals("ZARATE C A JR")){
            return "Zarate C A Jr";
        } else if(upperName.equals("ZIJDENBOS AP")){
            return "Zijdenbos A P";
        }else if(upperName.equals("DAVIDS S.")){
            return "Davids S";
        }else if(upperName.equals("LAUFFER H.")){
            return "Lauffer H";
        }else if(upperName.equals("THOMS K.")){
            return "Thoms K";
        }else if(upperName.equals("HIRSCHFELD H.")){
            return "Hirschfeld H";
        }else if(upperName.equals("DOMIN M.")){
            return "Domin M";
        }else if(upperName.equals("HAMM A.")){
            return "Hamm A";
        }else if(upperName.equals("MARTIN L.E.")){
            return "Martin L E";
        }else if(upperName.equals("CHAMBRES R.J.")){
            return "Chambres R J";
        }else if(upperName.equals("BRUCE A.S.")){
            return "Bruce A S";
        }else if(upperName.equals("BUTLER M.G.")){
            return "Butler M G";
        }else if(upperName.equals("OLTMANNS K.M.")){
            return "Oltmanns K M";
        }else if(upperName.equals("DAUL S.")){
            return "Daul S";
        }else if(upperName.equals("KLOSE S.")){
            return "Klose S";
        }else if(upperName.equals("SCHAFER M.")){
            return "Schafer M";
        }else if(upperName.equals("LEHNERT H.")){
            return "Lehnert H";
        } else if(upperName.equals("VELDHUIZEN MG")) {
            return "Veldhuizen M G";
        } else if(upperName.equals("RÄSÄNEN P")) {
            return "Räsänen P";
        } else if(upperName.equals("RÖSLER M")) {
            return "Rösler M";
        } else if(upperName.equals("CATALÁN R")) {
            return "Catalán R";
        }else if(upperName.equals("SCHÖNMANN C")){
            return "Schönmann C";
        }else if(upperName.equals("GÄLLI M")){
            return "Gälli M";
        }else if(upperName.equals("GÁCSI M")){
            return "Gácsi M";
        }else if(upperName.equals("FARAGÓ T")){
            return "Faragó T";
        }else if(upperName.equals("MIKLÓSI A")){
            return "Miklósi A";
        } else if(upperName.equals("CREED\u00a0 F")) {
            return "Creed F";
        } else if(upperName.equals("CLEARE A\u00a0 J")) {
            return "Cleare A J";
        } else if(upperName.equals("JÄÄSKELÄINEN I P")) {
            return "Jääskeläinen I P";
        } else if(upperName.equals("GONZALEZ\u00a0 A")) {
            return "Gonzalez\u00a0A";
        } else if(upperName.equals("ZIMMERHACKL L-B")) {
            return "Zimmerhackl L-B";
        } else if(upperName.equals("LESLIE\u00a0 W D")) {
            return "Leslie\u00a0W D";
        } else if(upperName.equals("ROUTLEDGE\u00a0 C")) {
            return "Routledge C";
        }else if(upperName.equals("CLEARE A  J")){
            return "Cleare A J";
        } else if(upperName.equals("CREED  F")) {
            return "Creed F";
        } else if(upperName.equals("GONZALEZ  A")) {
            return "Gonzalez A";
        }else if(upperName.equals("DEL TUFO S N")){
            return "Del Tufo S N";
        }else if(upperName.equals("VAN RIJN H")){
            return "Van Rijn H";
        }else if(upperName.equals("SARRÓ S")){
            return "Sarró S";
        }else if(upperName.equals("MONTÉ G C")){
            return "Monté G C";
        }else if(upperName.equals("BOCCARDI  M")){
            return "Boccardi M";
        }else if(upperName.equals("MAGNI  L R")) {
            return "Magni L R";
        }else if(upperName.equals("KAST, M")){
            return "Kast M";
        }else if(upperName.equals("BEZZOLA, L")){
            return "Bezzola L";
        }else if(upperName.equals("VON MULLER G G")){
            return "Von Muller G G";
        }else if(upperName.equals("GERBER W-D")){
            return "Gerber W-D";
        }else if(upperName.equals("LING LEE H")){
            return "Ling Lee H";
        }else if(upperName.equals("GRADIN VB")){
            return "Gradin V B";
        }else if(upperName.equals("STEELE JD")){
            return "Steele J D";
        }else if(upperName.equals("SMITH AJ")){
            return "Smith A J";
        }else if(upperName.equals("TOBLER PN")){
            return "Tobler P N";
        }else if(upperName.equals("HUYS QJ")){
            return "Huys Q J";
        }else if(upperName.equals("RAPP MA")){
            return "Rapp M A";
        }else if(upperName.equals("SATTERTHWAITE TD")){
            return "Satterthwaite T D";
        }else if(upperName.equals("THASE ME")){
            return "Thase M E";
        }else if(upperName.equals("KABLE JW")){
            return "Kabel J W";
        }else if(upperName.equals("WOLF DH")){
            return "Wolf D H";
        }else if(upperName.equals("DE BAENE W")){
            return "De Baene W";
        }else if(upperName.equals("DE DEYNE S")){
            return "De Deyne S";
        }else if(upperName.equals("MOHAMMED A-M")){
            return "Mohammed A-M";
        }else if(upperName.equals("VON DER GABLENTZ J")){
            return "von der Gablentz J";
        }else if(upperName.equals("VAN MOURIK R")){
            return "van Mourik R";
        }else if(upperName.equals("VAN HEES S")){
            return "van Hees S";
        }else if(upperName.equals("VAN DER MARK S")){
            return "van der Mark S";
        }else if(upperName.equals("VAN ROOIJ D")){
            return "van Rooij D";
        }else if(upperName.equals("VON RHEIN D")){
            return "von Rhein D";
        }else if(upperName.equals("N'GUYEN-MOREL M A")){
            return "N'Guyen-Morel M A";
        }else if(upperName.equals("LUNDSTRÖM J N")){
            return "Lundström J N";
        }else if(upperName.equals("KJØNIGSEN L J")){
            return "Kjønigsen L J";
        }else if(upperName.equals("BRÜNNER Y F")){
            return "Brünner Y F";
        }else if(upperName.equals("HEDÉN-BLOMQVIST E")){
            return "Hedén-Blomqvist E";
        }else if(upperName.equals("THÉVENET M")){
            return "Thévenet M";
        }else if(upperName.equals("MURRAY GK")){
            return "Murray G K";
        }else if(upperName.equals("CORLETT PR")){
            return "Corlett P R";
        }else if(upperName.equals("BLACKWELL AD")){
            return "Blackwell A D";
        }else if(upperName.equals("JONES PB")){
            return "Jones P B";
        }else if(upperName.equals("BULLMORE ET")){
            return "Bullmore E T";
        }else if(upperName.equals("ROBBINS TW")){
            return "Robbins T W";
        }else if(upperName.equals("FLETCHER PC")){
            return "Fletcher P C";
        }else if(upperName.equals("REINDERS NR")){
            return "Reinders N R";
        }else if(upperName.equals("DUDAS RB")){
            return "Dudas R B";
        }else if(upperName.equals("MURRAY GK")){
            return "Murray G K";
        }else if(upperName.equals("KÉDIA G")){
            return "Kédia G";
        }else if(upperName.equals("COHRS JC")){
            return "Cohrs J C";
        }else if(upperName.equals("DE ECHEVERRÌA LOEBELL NC")){
            return "de Echeverrìa Loebell N C";
        }else if(upperName.equals("PAULUS FM")){
            return "Paulus F M";
        }else if(upperName.equals("SHERWIN RS")){
            return "Sherwin R S";
        }else if(upperName.equals("GRÖN G")){
            return "Grön G";
        }else if(upperName.equals("LAKE POLAN M")){
            return "Lake Polan M";
        }else if(upperName.equals("DE JONG P J")){
            return "de Jong P J";
        }else if(upperName.equals("OLIVETTI BELARDINELLI M")){
            return "Olivetti Belardinelli M";
        }else if(upperName.equals("DI PIERRO E D")){
            return "Di Pierro E D";
        }else if(upperName.equals("VICK JH")){
            return "Vick J H";
        }else if(upperName.equals("QUIGLEY CA")){
            return "Quigley C A";
        }else if(upperName.equals("BERENBAUM SA")){
            return "Berenbaum S A";
        }else if(upperName.equals("NIELSON MO")){
            return "Nielson M O";
        }else if(upperName.equals("BARCH DM")){
            return "Barch D M";
        }else if(upperName.equals("CORDEIRO SA")){
            return "Cordeiro S A";
        }else if(upperName.equals("DE JONG P J")){
            return "de Jong P J";
        }else if(upperName.equals("PAIVA M")){
            return "Paiva M";
        }else if(upperName.equals("HOFFMANN, K T")){
            return "Hoffmann K T";
        }else if(upperName.equals("BENSON TL")){
            return "Benson T L";
        }else if(upperName.equals("SEIFRITZ ERICH")){
            return "Seifritz E";
        }else if(upperName.equals("GAMALO MA")){
            return "Gamalo M A";
        }else if(upperName.equals("O'LEARY DD")){
            return "O'Leary D D";
        }else if(upperName.equals("CSÍKSZENTMIHÁLYI M")){
            return "Csíkszentmihályi M";
        }else if(upperName.equals("MING CHOW H")){
            return "Ming Chow H";
        }else if(upperName.equals("SCHWARCZ LOPEZ ARANGUREN V")){
            return "Schwarcz Lopez Aranguren V";
        }else if(upperName.equals("ROLDAN GERSCHCOVICH E")){
            return "Roldan Gerschcovich E";
        }else if(upperName.equals("LUCIA FREGA A")){
            return "Lucia Frega A";
        }else if(upperName.equals("DE MANZANO O")){
            return "de Manzano O";
        }else if(upperName.equals("LA JOIE R")){
            return "La Joie R";
        }else if(upperName.equals("HJORTKJÆR J")){
            return "Hjortkjær J";
        }else if(upperName.equals("OTNÆSS M K")){
            return "Otnæss M K";
        }else if(upperName.equals("ØSTBERG B C")){
            return "Østberg B C";
        }else if(upperName.equals("SHALEV AY")){
            return "Shalev A Y";
        }else if(upperName.equals("JI G-J")){
            return "Ji G-J";
        }else if(upperName.equals("BÆRENSTEN K B")){
            return "Bærensten K B";
        }else if(upperName.equals("STØDKILDE-JØRGENSEN H")){
            return "Stødkilde-Jørgensen H";
        }else if(upperName.equals("ØSTERGAARD L")){
            return "Østergaard L";
        }else if(upperName.equals("DELLA SALA S")){
            return "Della Sala S";
        }else if(upperName.equals("VÖLZKE H")){
            return "Völzke H";
        }else if(upperName.equals("LEPOMÄKI V")){
            return "Lepomäki V";
        }else if(upperName.equals("KHARABIAN MASOULEH S")){
            return "Kharabian Masouleh S";
        }else if(upperName.equals("ARÉLIN K")){
            return "Arélin K";
        }else if(upperName.equals("HELMIÖ M")){
            return "Helmiö M";
        }else if(upperName.equals("JÄNCKE L")){
            return "Jäncke L";
        }else if(upperName.equals("NORDENSKJÖLD R")){
            return "Nordenskjöld R";
        }else if(upperName.equals("AHLSTRÖM H")){
            return "Ahlström H";
        }else if(upperName.equals("SCHIÖTH H B")){
            return "Schiöth H B";
        }else if(upperName.equals("PÉREZ-JURADO L")){
            return "Pérez-Jurado L";
        }else if(upperName.equals("FARRÉ M")){
            return "Farré M";
        }else if(upperName.equals("MUÑIZ A")){
            return "Muñiz A";
        }else if(upperName.equals("VAN LOON I")){
            return "van Loon I";
        }else if(upperName.equals("DE VRIES J H M")){
            return "de Vries J H M";
        }else if(upperName.equals("SMOLLER JW")){
            return "Smoller J W";
        }else if(upperName.equals("VERDEJO-ROMÁN J")){
            return "Verdejo-Román J";
        }else if(upperName.equals("VILAR-LÓPEZ R")){
            return "Vilar-López R";
        }else if(upperName.equals("VERDEJO-GARCÍA A")){
            return "Verdejo-García A";
        }else if(upperName.equals("KLEINT NI")){
            return "Kleint N I";
        }else if(upperName.equals("GERLACH AL")){
            return "Gerlach A L";
        }else if(upperName.equals("D'ONOFRIO F")){
            return "d'Onofrio F";
        }else if(upperName.equals("KRÜGER T H C")){
            return "Krüger T H C";
        }else if(upperName.equals("CHAUVIGNÉ L A S")){
            return "Chauvigné L A S";
        }else if(upperName.equals("BRÄSCHER A K")){
            return "Bräscher A K";
        }else if(upperName.equals("DE SHETLER N")){
            return "De Shetler N";
        }else if(upperName.equals("PADMA SRIVASTAVA M V")){
            return "Padma Srivastava M V";
        }else if(upperName.equals("HLUŠTÍK P")){
            return "Hluštík P";
        }else if(upperName.equals("TOMÁŠOVÁ Z")){
            return "Tomášová Z";
        }else if(upperName.equals("KAŇOVSKÝ P")){
            return "Kaňovský P";
        }else if(upperName.equals("KROBOT A")){
            return "Krobot A";
        }else if(upperName.equals("HERZIG R")){
            return "Herzig R";
        }else if(upperName.equals("ZAPLETALOVÁ J")){
            return "Zapletalová J";
        }else if(upperName.equals("TÜDÖS Z")){
            return "Tüdös Z";
        }else if(upperName.equals("KRÁL M ")){
            return "Král M";
        }else if(upperName.equals("DE BERARDIS D")){
            return "De Berardis D";
        }else if(upperName.equals("DI GIANNANTONIO M")){
            return "Di Giannantonio M";
        }else if(upperName.equals("LANDÍN-ROMERO R")){
            return "Landín-Romero R";
        }else if(upperName.equals("VALENTÍ M")){
            return "Valentí M";
        }else if(upperName.equals("ZHOU  W")){
            return "Zhou W";
        }else if(upperName.equals("VAN DAM N T")){
            return "Van Dam N T";
        }else if(upperName.equals("VAN HEERTUM R")){
            return "Van Heertum R";
        }else if(upperName.equals("HÄBERLEN M")){
            return "Häberlen M";
        }else if(upperName.equals("VON GONTARD A")){
            return "von Gontard A";
        }else if(upperName.equals("SCHULTE-RÜTHER M")){
            return "Schulte-Rüther M";
        }else if(upperName.equals("STRÖHLE A")){
            return "Ströhle A";
        }else if(upperName.equals("MORENO-ALCÁZAR A")){
            return "Moreno-Alcázar A";
        }else if(upperName.equals("MÄKI P")){
            return "VMäki P";
        }else if(upperName.equals("BALÉRIAUX D")){
            return "Balériaux D";
        }else if(upperName.equals("EVELYN-RAHR E")){
            return "Evelyn-Rahr E";
        }else if(upperName.equals("CATRICALÀ E")){
            return "Catricalà E";
        }else if(upperName.equals("DELLA ROSA P A")){
            return "Della Rosa P A";
        }else if(upperName.equals("DUCHARME-LALIBERTÉ G")){
            return "Ducharme-Laliberté G";
        }else if(upperName.equals("VAN RUITENBEEK P")){
            return "van Ruitenbeek P";
        }else if(upperName.equals("LANDRÉ L")){
            return "Landré L";
        }else if(upperName.equals("QUIDÉ Y")){
            return "Quidé Y";
        }else if(upperName.equals("EI-HAGE W")){
            return "EI-Hage W";
        }else if(upperName.equals("DA SILVA ALVES F")){
            return "da Silva Alves F";
        }else if(upperName.equals("VAN DER MEER J")){
            return "van der Meer J";
        }else if(upperName.equals("DE LEON MJ")){
            return "de Leon MJ";
        }else if(upperName.equals("DE HAAN L")){
            return "de Haan L";
        }else if(upperName.equals("VAN AMELSVOORT T")){
            return "van Amelsvoort T";
        }else if(upperName.equals("DOUGLAS STEELE J")){
            return "Douglas Steele J";
        }else if(upperName.equals("VOLLSTUADT-KLEIN S")){
            return "Vollstädt-Klein S";
        }else if(upperName.equals("ØSTEFJELLS T")){
            return "Østefjells T";
        }else if(upperName.equals("M\u00a8UNTE T F")){
            return "Münte T F";
        }else if(upperName.equals("LO BUONO V")){
            return "Lo Buono V";
        }else if(upperName.equals("LO PRESTI R")){
            return "Lo Presti R";
        }else if(upperName.equals("DI LORENZO G")){
            return "Di Lorenzo G";
        }else if(upperName.equals("VON DENEEN K M")){
            return "von Deneen K M";
        }else if(upperName.equals("VAN DER LINDEN M")){
            return "Van der Linden M";
        }else if(upperName.equals("CHENG BC")){
            return "Cheng B C";
        }else if(upperName.equals("CHEN PC")){
            return "Chen P C";
        }else if(upperName.equals("CHEN P-C")){
            return "Chen P-C";
        }else if(upperName.equals("LU CH")){
            return "Lu C H";
        }else if(upperName.equals("HUANG YC")){
            return "Huang Y C";
        }else if(upperName.equals("CHOU KH")){
            return "Chou K H";
        }else if(upperName.equals("LI SH")){
            return "Li S H";
        }else if(upperName.equals("LIN AN")){
            return "Lin A N";
        }else if(upperName.equals("LIN WC")){
            return "Lin W C";
        }else if(upperName.equals("VON DENEEN K M")){
            return "von Deneen K M";
        }else if(upperName.equals("ZUO XN")){
            return "Zuo X N";
        }else if(upperName.equals("GROSSMAN RI")){
            return "Grossman R I";
        }else if(upperName.equals("VAN DE MOORTELE P F")){
            return "Van De Moortele P F";
        }else if(upperName.equals("LE BIHAN D")){
            return "Le Bihan D";
        }else if(upperName.equals("VON DEM HAGEN E A H")){
            return "von dem Hagen E A H";
        }else if(upperName.equals("VAN OVERWALLE F")){
            return "Van Overwalle F";
        }else if(upperName.equals("VAN DILLEN L F")){
            return "Van Dillen L F";
        }else if(upperName.equals("DE BLESER R")){
            return "De Bleser R";
        }else if(upperName.equals("VAN HELL H H")){
            return "Van Hell H H";
        }else if(upperName.equals("VAN HOLST R J")){
            return "van Holst R J";
        }else if(upperName.equals("VAN DEN BRINK W")){
            return "Van Den Brink W";
        }else if(upperName.equals("VON KRIEGSTEIN K")){
            return "von Kriegstein K";
        }else if(upperName.equals("LINCOLN SH")){
            return "Lincoln S H";
        }else if(upperName.equals("DIERCKX RA")){
            return "Dierckx R A";
        }else if(upperName.equals("GREGOIRE M-C")){
            return "Gregoire M C";
        }else if(upperName.equals("ST. JACQUES P")){
            return "St Jacques P";
        }else if(upperName.equals("PETERSSON KM")){
            return "Petersson K M";
        }else if(upperName.equals("VAN DER WERF SP")){
            return "van der Werf S P";
        }else if(upperName.equals("COOLS AR")){
            return "Cools A R";
        }else if(upperName.equals("BERGER HJ")){
            return "Berger H J";
        }else if(upperName.equals("DIERCKX RA")){
            return "Dierckx R A";
        }else if(upperName.equals("PANTEL PM")){
            return "Pantel P M";
        }else if(upperName.equals("BACHMAN CG")){
            return "Bachman C G";
        }else if(upperName.equals("Barthélémy JC".toUpperCase())){
            return "Barthélémy J C";
        }else if(upperName.equals("GIOIA CM")){
            return "Gioia C M";
        }else if(upperName.equals("LERCH JP")){
            return "Lerch J P";
        }else if(upperName.equals("ZIJDENBOS AP")){
            return "Zijdenbos A P";
        }else if(upperName.equals("WORSLEY KJ")){
            return "Worsley K J";
        }else if(upperName.equals("EVAN AC")){
            return "Evans A C";
        }else if(upperName.equals("FU C H.Y.")){
            return "Fu C H Y";
        }else if(upperName.equals("DENG MY")){
            return "Deng M Y";
        }else if(upperName.equals("PENTEL PM")){
            return "Pantel P M";
        }else if(upperName.equals("BACHMAN CG")){
            return "Bachman C G";
        }else if(upperName.equals("GROSS RG")){
            return "Gross R G";
        }else if(upperName.equals("MCMILLAN CT")){
            return "McMillan C T";
        }else if(upperName.equals("LIANG TW")){
            return "Liang T W";
        }else if(upperName.equals("JACK CR JR.")){
            return "Jack C R Jr";
        }else if(upperName.equals("LAFONTAINE A-L")){
            return "Lafontaine A";
        }else if(upperName.equals("HSIUNG G-Y R")){
            return "Hsiung G R";
        }else if(upperName.equals("HA S-Y")){
            return "Ha S";
        }else if(upperName.equals("PARK K-Y")){
            return "Park K";
        }else if(upperName.equals("SHIN H-W")){
            return "Shin H";
        }else if(upperName.equals("KIM D-K")){
            return "Kim D";
        }else if(upperName.equals("KIM S-S")){
            return "Kim S";
        }else if(upperName.equals("CORVOL JC")){
            return "Corvol J C";
        }else if(upperName.equals("CORTES B")){
            return "Cortes B";
        }else if(upperName.equals("SCHMIDT GL")){
            return "Schmidt G L";
        }else if(upperName.equals("SNOOK EM")){
            return "Snook E M";
        }else if(upperName.equals("MOTL RW")){
            return "Motl R W";
        }else if(upperName.equals("WEI DT")){
            return "Wei D T";
        }else if(upperName.equals("LI WF")){
            return "Li W F";
        }else if(upperName.equals("AU DUONG M V")){
            return "Au Duong M V";
        }else if(upperName.equals("PRAMSTALLER PP")){
            return "Pramstaller P P";
        }else if(upperName.equals("BEHRENS MI")){
            return "Behrens M I";
        }else if(upperName.equals("BOCCARDI  M")){
            return "Boccardi M";
        }else if(upperName.equals("MAGNI  L R")){
            return "Magni L R";
        }else if(upperName.equals("Laganà MM".toUpperCase())){
            return "Laganà M M";
        }else if(upperName.equals("HUMMEL HM")){
            return "Hummel H M";
        }else if(upperName.equals("HAYNES JD")){
            return "Haynes J D";
        }else if(upperName.equals("MACHULDA MM")){
            return "Machulda M M";
        }else if(upperName.equals("EGGERS SD")){
            return "Eggers S D";
        }else if(upperName.equals("JACK C R JR.")){
            return "Jack C R Jr";
        }else{//there is no hard coded name to switch to
            return null;
        }
    }

    /**
     * Tests a name against the pattern after swapping in its table replacement, if there is one,
     * and returns only the boolean, never the replacement. Input is used unchanged, so padding
     * fails both the lookup and the match. When a replacement is found, that replacement is what
     * gets tested, so values with spaces in the surname, accents, digits, lowercase particles or
     * long suffixes still produce false. "Abc D E" returns true; "Abc DE" returns false.
     */
    public boolean checkRegex(String authorName) {
        // No trimming or uppercasing happens before the lookup, so only capitalized input with
        // exactly the spacing of a key can hit. A null argument throws NullPointerException inside
        // the lookup.
        String hardCodedName = getHardcodedName(authorName);
        if(hardCodedName!=null){
            // Only this local variable changes, and the caller's string is left as it was. A
            // replacement can affect only the boolean this method returns.
            authorName = hardCodedName;
        }
        // The pattern is compiled again on each call and stored in the shared field before
        // matching, which replaces anything set earlier through setRegexPattern.
        setRegexPattern("[A-Z][']?[a-z]*[-]?([A-Z]?[a-z]*)*[']?(\\s[sA-Z])+");
        Matcher m = regexPattern.matcher(authorName);
        // The entire string must fit the pattern. "Abc D E" passes, while "Abc D E." fails on the
        // final period.
        if(m.matches()){
            return true;
        }
        return false;
    }

    /**
     * Normalizes an array of author names in place and returns that same array. Each entry is
     * trimmed, and a table hit is replaced by its stored form. Any other entry is only reported on
     * standard output if the regex rejects it, and its trimmed text is kept. For example, {"  Abc
     * D  ", null, "Abc DE"} becomes {"Abc D", null, "Abc DE"}, with a skip message for the null
     * entry and a form message for "Abc DE", whose joined initials fail the regex.
     */
    public String[] checkNames(String[] authorNames){
        boolean skipPrompt = true;//this turns off manual prompt
        // A null array comes straight back as null, and an empty array is returned untouched after
        // zero iterations.
        if(authorNames!=null) {
            for (int i=0; i<authorNames.length;++i) {
                // The null test comes before trim, so a null slot is reported as skipped instead
                // of throwing.
                String tmp = authorNames[i] == null ? null : authorNames[i].trim();
                // Null and whitespace-only entries are reported and not written back, because the
                // write-back sits inside the else branch. A null stays null, and a blank entry
                // keeps its original untrimmed whitespace.
                if (tmp == null || tmp.equals("")) {
                    System.out.println("Skipping null author name in paper!");
                } else {
                    // The trimmed text is looked up without uppercasing, so only entries already
                    // written in capitals can hit the table. A hit is accepted as it is, and the
                    // regex never runs on it.
                    String hardcode = getHardcodedName(tmp);
                    if(hardcode!=null){
                        tmp = hardcode;
                    }else{
                        // checkRegex repeats the table lookup on this same string, which just
                        // missed here and so misses again. Its answer here therefore comes from
                        // the regex alone.
                        if (!(checkRegex(tmp))) {
                            // A rejected name is only reported. While the prompt is off, the
                            // trimmed name is still stored below, so a rejection never removes or
                            // changes an entry.
                            System.out.println("Author name, " + tmp + ", not in the correct form.\n");
                            // This branch runs only when the flag above is false. It then blocks
                            // on console input once for every rejected name.
                            if (!skipPrompt) {
                                System.out.println("Please type in the author name in the correct form.  If correct, just hit enter.");
                                String newName = "";
                                // A new reader over standard input is made for each prompt and
                                // never closed. Closing it would also close System.in for any
                                // later prompt.
                                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                                try {
                                    // readLine returns null at end of input. An IOException is
                                    // printed as a stack trace and leaves newName at its initial
                                    // value.
                                    newName = in.readLine();
                                }catch (IOException ioE) {
                                    ioE.printStackTrace();
                                }
                                // When reading returned null, the trimmed original name is kept.
                                if (newName != null && newName != "") {
                                    tmp = newName;
                                }
                            }
                        }
                    }
                    // Each non-blank entry is written back, either trimmed or replaced, into the
                    // caller's own array, so anyone holding that array sees the new values.
                    authorNames[i] = tmp;
                }
            }
        }
        // The returned reference is the argument itself, not a copy, so the caller can use either
        // one.
        return authorNames;
    }
}
