/*
 * Maps country codes to drawable flag and string name resources through one switch on the code's
 * hash, with an exact equals check inside each case. getFlagResourceByCode uppercases its input,
 * asks findFlagResource for the flag and substitutes the world flag when the answer is -1.
 * findFlagResource can instead return the name resource from the same case. The table holds
 * two-letter codes plus the word MEXICO, and NO, NZ and TW carry a name but no flag. No state is
 * kept, so calls may come in any order.
 */
package app.common.util;

import com.free.vpn.proxy.hotspot.snapvpn.R;

import java.util.Locale;

public final class CountryFlags {

    /**
     * Both methods are static and read no fields, so this instance carries no state, and calling
     * through it or through the class gives the same result.
     */
    public static final CountryFlags INSTANCE = new CountryFlags();

    /**
     * The flag always comes back as a usable resource: a code the table lacks yields flag_world
     * instead of -1. For example "gb" becomes "GB" and returns flag_unitedkingdom, while "xx"
     * becomes "XX", finds no case and returns flag_world. A null code throws at the uppercase
     * call.
     */
    public static int getFlagResourceByCode(String code) {
        String upperCode = code.toUpperCase(Locale.ROOT);
        // Passing false selects the flag resource; the name resource computed in the same switch
        // is discarded.
        int flagRes = findFlagResource(upperCode, false);
        // This fallback also covers NO, NZ and TW, whose cases name a country but set no flag.
        return flagRes == -1 ? R.mipmap.flag_world : flagRes;
    }

    // Returns the country name string when isNameRes is set, the flag otherwise; -1 if unknown.
    public static int findFlagResource(String code, boolean isNameRes) {
        // No case folding happens here, so "us" hashes to 117*31+115 = 3742, matches no label and
        // gives -1 in both modes; a null code throws at hashCode. Both results start at -1, and
        // only a case whose equals check passes overwrites them.
        int flagRes = -1;
        int nameRes = -1;
        // An uppercase two-letter code hashes to first*31+second, so the labels, listed in
        // ascending order, also run alphabetically. The equals inside each case rejects any other
        // string that shares the hash.
        switch (code.hashCode()) {
            // MEXICO is the only full-word key; it sets the same flag and name as MX, so after
            // uppercasing either spelling resolves to Mexico.
            case -2024105803:
                if (code.equals("MEXICO")) {
                    flagRes = R.mipmap.flag_mexico;
                    nameRes = R.string.mexico;
                }
                // Without the breaks, a match would fall through the later cases, whose equals
                // checks fail, into default, which would reset flagRes to -1 while nameRes
                // survived.
                break;
            // Worked hash: A is 65 and D is 68, so "AD" gives 65*31+68 = 2083, this label.
            case 2083:
                if (code.equals("AD")) {
                    flagRes = R.mipmap.flag_andorra;
                    nameRes = R.string.andorra;
                }
                break;
            // Codes with the same first letter differ only by their second letter, so AE sits one
            // above AD at 2084.
            case 2084:
                if (code.equals("AE")) {
                    flagRes = R.mipmap.flag_unitedarabemirates;
                    nameRes = R.string.united_arab_emirates;
                }
                break;
            case 2091:
                if (code.equals("AL")) {
                    flagRes = R.mipmap.flag_albania;
                    nameRes = R.string.albania;
                }
                break;
            case 2092:
                if (code.equals("AM")) {
                    flagRes = R.mipmap.flag_armenia;
                    nameRes = R.string.armenia;
                }
                break;
            case 2097:
                if (code.equals("AR")) {
                    flagRes = R.mipmap.flag_argentina;
                    nameRes = R.string.argentina;
                }
                break;
            case 2099:
                if (code.equals("AT")) {
                    flagRes = R.mipmap.flag_austria;
                    nameRes = R.string.austria;
                }
                break;
            case 2100:
                if (code.equals("AU")) {
                    flagRes = R.mipmap.flag_australia;
                    nameRes = R.string.australia;
                }
                break;
            case 2102:
                if (code.equals("AW")) {
                    flagRes = R.mipmap.flag_aruba;
                    nameRes = R.string.aruba;
                }
                break;
            // Moving the first letter from A to B adds 31, so BA is 66*31+65 = 2111.
            case 2111:
                if (code.equals("BA")) {
                    flagRes = R.mipmap.flag_bosniaandherzegovina;
                    nameRes = R.string.bosnia;
                }
                break;
            case 2114:
                if (code.equals("BD")) {
                    flagRes = R.mipmap.flag_bangladesh;
                    nameRes = R.string.bangladesh;
                }
                break;
            case 2115:
                if (code.equals("BE")) {
                    flagRes = R.mipmap.flag_belgium;
                    nameRes = R.string.belgium;
                }
                break;
            case 2117:
                if (code.equals("BG")) {
                    flagRes = R.mipmap.flag_bulgaria;
                    nameRes = R.string.bulgaria;
                }
                break;
            case 2124:
                if (code.equals("BN")) {
                    flagRes = R.mipmap.flag_bruneidarussalam;
                    nameRes = R.string.brunei;
                }
                break;
            case 2128:
                if (code.equals("BR")) {
                    flagRes = R.mipmap.flag_brazil;
                    nameRes = R.string.brazil;
                }
                break;
            case 2129:
                if (code.equals("BS")) {
                    flagRes = R.mipmap.flag_bahamas;
                    nameRes = R.string.bahamas;
                }
                break;
            case 2130:
                if (code.equals("BT")) {
                    flagRes = R.mipmap.flag_bhutan;
                    nameRes = R.string.bhutan;
                }
                break;
            case 2135:
                if (code.equals("BY")) {
                    flagRes = R.mipmap.flag_belarus;
                    nameRes = R.string.belarus;
                }
                break;
            // The second letter spans only 26 values within each step of 31, so no two uppercase
            // two-letter codes share a hash; BZ would be 2136, and CA jumps to 67*31+65 = 2142.
            case 2142:
                if (code.equals("CA")) {
                    flagRes = R.mipmap.flag_canada;
                    nameRes = R.string.canada;
                }
                break;
            case 2149:
                if (code.equals("CH")) {
                    flagRes = R.mipmap.flag_switzerland;
                    nameRes = R.string.switzerland;
                }
                break;
            case 2153:
                if (code.equals("CL")) {
                    flagRes = R.mipmap.flag_chile;
                    nameRes = R.string.chile;
                }
                break;
            // CN sets only the China resources; HK and MO have cases of their own, so each returns
            // a distinct flag and name.
            case 2155:
                if (code.equals("CN")) {
                    flagRes = R.mipmap.flag_china;
                    nameRes = R.string.china;
                }
                break;
            case 2156:
                if (code.equals("CO")) {
                    flagRes = R.mipmap.flag_colombia;
                    nameRes = R.string.colombia;
                }
                break;
            case 2159:
                if (code.equals("CR")) {
                    flagRes = R.mipmap.flag_costarica;
                    nameRes = R.string.costarica;
                }
                break;
            case 2166:
                if (code.equals("CY")) {
                    flagRes = R.mipmap.flag_cyprus;
                    nameRes = R.string.cyprus;
                }
                break;
            case 2167:
                if (code.equals("CZ")) {
                    flagRes = R.mipmap.flag_czechrepublic;
                    nameRes = R.string.czechrepublic;
                }
                break;
            case 2177:
                if (code.equals("DE")) {
                    flagRes = R.mipmap.flag_germany;
                    nameRes = R.string.germany;
                }
                break;
            case 2183:
                if (code.equals("DK")) {
                    flagRes = R.mipmap.flag_denmark;
                    nameRes = R.string.denmark;
                }
                break;
            case 2198:
                if (code.equals("DZ")) {
                    flagRes = R.mipmap.flag_algeria;
                    nameRes = R.string.algeria;
                }
                break;
            case 2206:
                if (code.equals("EC")) {
                    flagRes = R.mipmap.flag_ecuador;
                    nameRes = R.string.ecuador;
                }
                break;
            case 2208:
                if (code.equals("EE")) {
                    flagRes = R.mipmap.flag_estonia;
                    nameRes = R.string.estonia;
                }
                break;
            case 2210:
                if (code.equals("EG")) {
                    flagRes = R.mipmap.flag_egypt;
                    nameRes = R.string.egypt;
                }
                break;
            case 2222:
                if (code.equals("ES")) {
                    flagRes = R.mipmap.flag_spain;
                    nameRes = R.string.spain;
                }
                break;
            case 2243:
                if (code.equals("FI")) {
                    flagRes = R.mipmap.flag_finland;
                    nameRes = R.string.finland;
                }
                break;
            case 2252:
                if (code.equals("FR")) {
                    flagRes = R.mipmap.flag_france;
                    nameRes = R.string.france;
                }
                break;
            // The United Kingdom is keyed by GB; "UK" hashes to 85*31+75 = 2710, which has no
            // label, so it falls to default.
            case 2267:
                if (code.equals("GB")) {
                    flagRes = R.mipmap.flag_unitedkingdom;
                    nameRes = R.string.united_kingdom;
                }
                break;
            case 2270:
                if (code.equals("GE")) {
                    flagRes = R.mipmap.flag_georgia;
                    nameRes = R.string.georgia;
                }
                break;
            case 2283:
                if (code.equals("GR")) {
                    flagRes = R.mipmap.flag_greece;
                    nameRes = R.string.greece;
                }
                break;
            case 2285:
                if (code.equals("GT")) {
                    flagRes = R.mipmap.flag_guatemala;
                    nameRes = R.string.guatemala;
                }
                break;
            // HK at 72*31+75 = 2307 returns the hongkongsarchina flag with the hongkong string.
            case 2307:
                if (code.equals("HK")) {
                    flagRes = R.mipmap.flag_hongkongsarchina;
                    nameRes = R.string.hongkong;
                }
                break;
            case 2314:
                if (code.equals("HR")) {
                    flagRes = R.mipmap.flag_croatia;
                    nameRes = R.string.croatia;
                }
                break;
            case 2317:
                if (code.equals("HU")) {
                    flagRes = R.mipmap.flag_hungary;
                    nameRes = R.string.hungary;
                }
                break;
            // ID at 73*31+68 = 2331 is the case the Locale.ROOT uppercase protects; a lowercase
            // "id" passed straight to this method misses it.
            case 2331:
                if (code.equals("ID")) {
                    flagRes = R.mipmap.flag_indonesia;
                    nameRes = R.string.indonesia;
                }
                break;
            case 2332:
                if (code.equals("IE")) {
                    flagRes = R.mipmap.flag_ireland;
                    nameRes = R.string.ireland;
                }
                break;
            case 2339:
                if (code.equals("IL")) {
                    flagRes = R.mipmap.flag_israel;
                    nameRes = R.string.israel;
                }
                break;
            case 2340:
                if (code.equals("IM")) {
                    flagRes = R.mipmap.flag_isleofman;
                    nameRes = R.string.isleofman;
                }
                break;
            case 2341:
                if (code.equals("IN")) {
                    flagRes = R.mipmap.flag_india;
                    nameRes = R.string.india;
                }
                break;
            case 2346:
                if (code.equals("IS")) {
                    flagRes = R.mipmap.flag_iceland;
                    nameRes = R.string.iceland;
                }
                break;
            case 2347:
                if (code.equals("IT")) {
                    flagRes = R.mipmap.flag_italy;
                    nameRes = R.string.italy;
                }
                break;
            case 2363:
                if (code.equals("JE")) {
                    flagRes = R.mipmap.flag_jersey;
                    nameRes = R.string.jersey;
                }
                break;
            case 2374:
                if (code.equals("JP")) {
                    flagRes = R.mipmap.flag_japan;
                    nameRes = R.string.japan;
                }
                break;
            case 2394:
                if (code.equals("KE")) {
                    flagRes = R.mipmap.flag_kenya;
                    nameRes = R.string.kenya;
                }
                break;
            case 2396:
                if (code.equals("KG")) {
                    flagRes = R.mipmap.flag_kyrgyzstan;
                    nameRes = R.string.kyrgyzstan;
                }
                break;
            case 2397:
                if (code.equals("KH")) {
                    flagRes = R.mipmap.flag_cambodia;
                    nameRes = R.string.cambodia;
                }
                break;
            case 2407:
                if (code.equals("KR")) {
                    flagRes = R.mipmap.flag_koreasouth;
                    nameRes = R.string.south_korea;
                }
                break;
            case 2415:
                if (code.equals("KZ")) {
                    flagRes = R.mipmap.flag_kazakhstan;
                    nameRes = R.string.kazakhstan;
                }
                break;
            case 2421:
                if (code.equals("LA")) {
                    flagRes = R.mipmap.flag_laospdr;
                    nameRes = R.string.laos;
                }
                break;
            case 2429:
                if (code.equals("LI")) {
                    flagRes = R.mipmap.flag_liechtenstein;
                    nameRes = R.string.liechtenstein;
                }
                break;
            case 2431:
                if (code.equals("LK")) {
                    flagRes = R.mipmap.flag_srilanka;
                    nameRes = R.string.sri_lanka;
                }
                break;
            case 2440:
                if (code.equals("LT")) {
                    flagRes = R.mipmap.flag_lithuania;
                    nameRes = R.string.lithuania;
                }
                break;
            case 2441:
                if (code.equals("LU")) {
                    flagRes = R.mipmap.flag_luxembourg;
                    nameRes = R.string.luxembourg;
                }
                break;
            case 2442:
                if (code.equals("LV")) {
                    flagRes = R.mipmap.flag_latvia;
                    nameRes = R.string.latvia;
                }
                break;
            case 2454:
                if (code.equals("MC")) {
                    flagRes = R.mipmap.flag_monaco;
                    nameRes = R.string.monaco;
                }
                break;
            case 2455:
                if (code.equals("MD")) {
                    flagRes = R.mipmap.flag_moldova;
                    nameRes = R.string.moldova;
                }
                break;
            case 2456:
                if (code.equals("ME")) {
                    flagRes = R.mipmap.flag_montenegro;
                    nameRes = R.string.montenegro;
                }
                break;
            case 2462:
                if (code.equals("MK")) {
                    flagRes = R.mipmap.flag_macedoniarepublicof;
                    nameRes = R.string.macedonia;
                }
                break;
            case 2464:
                if (code.equals("MM")) {
                    flagRes = R.mipmap.flag_myanmar;
                    nameRes = R.string.myanmar;
                }
                break;
            case 2465:
                if (code.equals("MN")) {
                    flagRes = R.mipmap.flag_mongolia;
                    nameRes = R.string.mongolia;
                }
                break;
            // MO at 77*31+79 = 2466 likewise carries a flag and name of its own.
            case 2466:
                if (code.equals("MO")) {
                    flagRes = R.mipmap.flag_macaosarchina;
                    nameRes = R.string.macao;
                }
                break;
            case 2471:
                if (code.equals("MT")) {
                    flagRes = R.mipmap.flag_malta;
                    nameRes = R.string.malta;
                }
                break;
            // MX at 77*31+88 = 2475 shares its resources with MEXICO, whose label lies elsewhere
            // because a six-letter hash is not confined to the two-letter range 2080 to 2880.
            case 2475:
                if (code.equals("MX")) {
                    flagRes = R.mipmap.flag_mexico;
                    nameRes = R.string.mexico;
                }
                break;
            case 2476:
                if (code.equals("MY")) {
                    flagRes = R.mipmap.flag_malaysia;
                    nameRes = R.string.malaysia;
                }
                break;
            case 2494:
                if (code.equals("NL")) {
                    flagRes = R.mipmap.flag_netherlands;
                    nameRes = R.string.netherlands;
                }
                break;
            // Norway returns R.string.norway in name mode but -1 in flag mode, so
            // getFlagResourceByCode shows flag_world for it.
            case 2497:
                if (code.equals("NO")) {
                    flagRes = -1;
                    nameRes = R.string.norway;
                }
                break;
            case 2498:
                if (code.equals("NP")) {
                    flagRes = R.mipmap.flag_nepal;
                    nameRes = R.string.nepal;
                }
                break;
            // NZ follows the same pattern as NO: a name without a flag, so the flag lookup ends at
            // flag_world.
            case 2508:
                if (code.equals("NZ")) {
                    flagRes = -1;
                    nameRes = R.string.newzealand;
                }
                break;
            case 2545:
                if (code.equals("PA")) {
                    flagRes = R.mipmap.flag_panama;
                    nameRes = R.string.panama;
                }
                break;
            case 2549:
                if (code.equals("PE")) {
                    flagRes = R.mipmap.flag_peru;
                    nameRes = R.string.peru;
                }
                break;
            case 2552:
                if (code.equals("PH")) {
                    flagRes = R.mipmap.flag_philippines;
                    nameRes = R.string.philippines;
                }
                break;
            case 2555:
                if (code.equals("PK")) {
                    flagRes = R.mipmap.flag_pakistan;
                    nameRes = R.string.pakistan;
                }
                break;
            case 2556:
                if (code.equals("PL")) {
                    flagRes = R.mipmap.flag_poland;
                    nameRes = R.string.poland;
                }
                break;
            // No Q codes are listed, so nothing lies between PT at 80*31+84 = 2564 and RO at
            // 82*31+79 = 2621.
            case 2564:
                if (code.equals("PT")) {
                    flagRes = R.mipmap.flag_portugal;
                    nameRes = R.string.portugal;
                }
                break;
            case 2621:
                if (code.equals("RO")) {
                    flagRes = R.mipmap.flag_romania;
                    nameRes = R.string.romania;
                }
                break;
            case 2625:
                if (code.equals("RS")) {
                    flagRes = R.mipmap.flag_serbia;
                    nameRes = R.string.serbia;
                }
                break;
            case 2627:
                if (code.equals("RU")) {
                    flagRes = R.mipmap.flag_russianfederation;
                    nameRes = R.string.russia;
                }
                break;
            case 2642:
                if (code.equals("SE")) {
                    flagRes = R.mipmap.flag_sweden;
                    nameRes = R.string.sweden;
                }
                break;
            case 2644:
                if (code.equals("SG")) {
                    flagRes = R.mipmap.flag_singapore;
                    nameRes = R.string.singapore;
                }
                break;
            case 2646:
                if (code.equals("SI")) {
                    flagRes = R.mipmap.flag_slovenia;
                    nameRes = R.string.slovenia;
                }
                break;
            case 2648:
                if (code.equals("SK")) {
                    flagRes = R.mipmap.flag_slovakia;
                    nameRes = R.string.slovakia;
                }
                break;
            case 2676:
                if (code.equals("TH")) {
                    flagRes = R.mipmap.flag_thailand;
                    nameRes = R.string.thailand;
                }
                break;
            case 2686:
                if (code.equals("TR")) {
                    flagRes = R.mipmap.flag_turkey;
                    nameRes = R.string.turkey;
                }
                break;
            // TW is the third code that names a country without a flag; NO, NZ and TW are the only
            // cases that set flagRes to -1 explicitly.
            case 2691:
                if (code.equals("TW")) {
                    flagRes = -1;
                    nameRes = R.string.taiwan;
                }
                break;
            case 2700:
                if (code.equals("UA")) {
                    flagRes = R.mipmap.flag_ukraine;
                    nameRes = R.string.ukraine;
                }
                break;
            // US hashes to 85*31+83 = 2718 and maps to flag_america with the america string.
            case 2718:
                if (code.equals("US")) {
                    flagRes = R.mipmap.flag_america;
                    nameRes = R.string.america;
                }
                break;
            case 2724:
                if (code.equals("UY")) {
                    flagRes = R.mipmap.flag_uruguay;
                    nameRes = R.string.uruguay;
                }
                break;
            case 2725:
                if (code.equals("UZ")) {
                    flagRes = R.mipmap.flag_uzbekistan;
                    nameRes = R.string.uzbekistan;
                }
                break;
            case 2735:
                if (code.equals("VE")) {
                    flagRes = R.mipmap.flag_venezuelabolivarianrepublic;
                    nameRes = R.string.venezuela;
                }
                break;
            // VN at 86*31+78 = 2744 is the last V code; no W, X or Y codes are listed, so those
            // inputs reach default.
            case 2744:
                if (code.equals("VN")) {
                    flagRes = R.mipmap.flag_vietnam;
                    nameRes = R.string.vietnam;
                }
                break;
            // ZA at 90*31+65 = 2855 is the largest label; every uppercase two-letter code lies
            // between 2080 for AA and 2880 for ZZ.
            case 2855:
                if (code.equals("ZA")) {
                    flagRes = R.mipmap.flag_southafrica;
                    nameRes = R.string.south_africa;
                }
                break;
            // A hash with no label lands here; nameRes keeps its initial -1, so both modes return
            // -1 for a code such as "XX", whose hash is 2816.
            default:
                flagRes = -1;
                break;
        }
        // Each matching case fills both values, so one input can serve a flag view and a label;
        // with true NO gives R.string.norway, and with false it gives -1.
        return isNameRes ? nameRes : flagRes;
    }
}
