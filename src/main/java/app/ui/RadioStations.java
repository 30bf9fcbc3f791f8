/*
 * Builds, once at class load, a fixed catalogue of 21 radio streams and offers a check for one
 * special station id. Each entry is made from an id, a display name, a place label and a stream
 * address. The list keeps the order in which the entries are placed in the array.
 */
package app.ui;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Catalogue of online radio streams.
 */
public abstract class RadioStations {

    /**
     * Filled by the static block before any code can read it; the class is abstract and holds only
     * static members.
     */
    public static final List<RadioStation> stations;

    static {
        // The array length must equal the number of assignments below: a larger size leaves null
        // slots in the list, and a smaller one throws ArrayIndexOutOfBoundsException while the
        // class loads.
        RadioStation[] radioStationArr = new RadioStation[21];
        RadioStation posteNational = new RadioStation("crtv-poste-national", "CRTV Poste National", "Yaound\u00e9", "https://10gb1.acangroup.org:8000/postenational");
        RadioStation suellaba = new RadioStation("crtv-suellaba", "CRTV Suellaba FM", "Cameroun", "https://10gb1.acangroup.org:8000/suellaba-fm");
        RadioStation equinoxe = new RadioStation("equinoxe", "\u00c9quinoxe 93 FM", "Douala", "https://s6.citrus3.com/stream/radioequinoxe");
        RadioStation onair237 = new RadioStation("onair-237", "237ONAIR", "Yaound\u00e9", "https://radio.237onair.com/listen/237onair/radio.mp3");
        RadioStation globe360 = new RadioStation("globe360", "Globe 360 Radio", "Douala", "http://139.84.240.171:8000/globe360");
        RadioStation easyKribi = new RadioStation("easy-kribi", "Easy Radio Kribi", "Kribi", "https://ecmanager2.pro-fhi.net:1580/;");
        RadioStation roots = new RadioStation("roots", "Roots Radio", "Cameroun", "https://ecmanager2.pro-fhi.net:1515/stream");
        RadioStation rushFm = new RadioStation("rush-fm", "Rush FM", "Bamenda", "https://stream.zeno.fm/8ggdk1wbtc9uv");
        RadioStation ictUniversity = new RadioStation("ict-university", "ICT University Radio", "Yaound\u00e9", "https://icturadio.radioca.st/;");
        RadioStation mmuock = new RadioStation("mmuock", "Mmuock Community Radio", "Cameroun", "https://a7.asurahosting.com/listen/mmuock_community_radio_/radio.mp3");
        RadioStation brightstar = new RadioStation("brightstar", "Brightstar Studios", "Cameroun", "https://s17.ssl-stream.com/proxy/brightstar?mp=/stream");
        RadioStation gnRadio = new RadioStation("gn-radio", "GN Radio Cameroon", "Cameroun", "https://a11.asurahosting.com:7360/cameroon.mp3");
        RadioStation hero = new RadioStation("hero", "Hero Radio", "Cameroun", "https://a2.asurahosting.com:6790/cameroon.mp3");
        RadioStation godsLoveLine = new RadioStation("gods-love-line", "God's Love Line", "Cameroun", "https://listen.radioking.com/radio/246430/stream/290635");
        RadioStation goMusic = new RadioStation("go-music", "GO MUSIC MEDIA", "Cameroun", "https://listen.radioking.com/radio/547376/stream/606551");
        RadioStation lpa = new RadioStation("lpa", "LPA Webradio", "Cameroun", "https://listen.radioking.com/radio/820431/stream/889416");
        RadioStation hausafulani = new RadioStation("hausafulani", "Hausafulani Radio", "Cameroun", "https://listen.radioking.com/radio/876181/stream/946306");
        RadioStation ryf = new RadioStation("ryf", "RYF Radio", "Cameroun", "https://listen.radioking.com/radio/445556/stream/500072");
        RadioStation rvcKoume = new RadioStation("rvc-koume", "Radio Voice of the Cross", "Koum\u00e9", "https://listen.radioking.com/radio/232150/stream/275935");
        RadioStation volum3 = new RadioStation("volum3", "Volum'3", "Cameroun", "https://listen.radioking.com/radio/651205/stream/714685");
        RadioStation balla = new RadioStation("balla", "Balla Radio", "Cameroun", "http://167.114.11.79:5730/;stream/1");
        // The index each station is stored at is its position in the final list, so reordering
        // these assignments reorders the catalogue.
        radioStationArr[0] = posteNational;
        radioStationArr[1] = suellaba;
        radioStationArr[2] = equinoxe;
        radioStationArr[3] = onair237;
        radioStationArr[4] = globe360;
        radioStationArr[5] = easyKribi;
        radioStationArr[6] = roots;
        radioStationArr[7] = rushFm;
        radioStationArr[8] = ictUniversity;
        radioStationArr[9] = mmuock;
        radioStationArr[10] = brightstar;
        radioStationArr[11] = gnRadio;
        radioStationArr[12] = hero;
        radioStationArr[13] = godsLoveLine;
        radioStationArr[14] = goMusic;
        radioStationArr[15] = lpa;
        radioStationArr[16] = hausafulani;
        radioStationArr[17] = ryf;
        radioStationArr[18] = rvcKoume;
        radioStationArr[19] = volum3;
        radioStationArr[20] = balla;
        // Turns the filled array into the List exposed by the field above.
        stations = CollectionsKt.listOf(radioStationArr);
    }

    /**
     * Matches only the exact, case-sensitive id "radio-cm", which none of the 21 catalogue ids
     * equals; a null argument throws through the Kotlin null check instead of returning false.
     */
    public static boolean isCmRadio(String str) {
        boolean matches;
        Intrinsics.checkNotNullParameter(str, "id");
        matches = Intrinsics.areEqual(str, "radio-cm");
        return matches;
    }


}
