/*
 * Maps the app's region indices to feature availability, locales and language codes. Each region
 * is an int constant from 0 to 47 with no gaps, in declared order, and GLOBAL is the index given
 * for unrecognised input. The string-based returnLocale and returnLocaleIndex turn a country code
 * and a language into a Locale or an index, and for any input, returnLocale(returnLocaleIndex(c,
 * l)) builds the same Locale as returnLocale(c, l). The if… methods test an index against a fixed
 * set or range, and getLanguageIndex scans every index through GetCountryParameter. Nothing is
 * stored between calls.
 */
package com.teltario.ia.asusapp;

import java.util.Locale;

/**
 * Class for storing Utility functions for Country and Language operation
 *
 */
public class CountryUtility {
	/**
	 * Constant for country list
	 */
	
	public static final int TW = 0;
	public static final int CN = 1;
	public static final int ID = 2;
	public static final int MY = 3;
	public static final int TH = 4;
	public static final int VN = 5;
	public static final int SG = 6;
	public static final int UK = 7;
	public static final int AU = 8;
	public static final int IN = 9;	
	
	public static final int RU = 10;
	public static final int TR = 11;
	
	public static final int BR = 12;
	public static final int JP = 13;
	public static final int DE = 14;
	public static final int IT = 15;
	public static final int FR = 16;
	public static final int PT = 17;
	public static final int ES = 18;

	//Korea
	public static final int KR = 19;	

	public static final int PH = 20;	
	public static final int HK = 21;
	public static final int NZ = 22;
	/**
	 * getLanguageIndex and returnLocaleIndex return this index for unrecognised input. It lies
	 * inside TW..SK, so ifFAQ and its four aliases accept it, while returnLocale(int) has no case
	 * for it and falls to its default.
	 */
	public static final int GLOBAL = 23;
	public static final int UA = 24;
	
	/**
	 * A country with two languages takes one index per language. The string-based methods tell the
	 * two apart by the language argument; the same holds for CH, AE, SA and BE.
	 */
	public static final int CA_EN = 25;
	public static final int CA_FR = 26;
	
	public static final int GR = 27;
	public static final int IE = 28;
	
	public static final int PL = 29;
	
	//US
	public static final int US = 30;
	
	public static final int CH_DE = 31;
	public static final int CH_FR = 32;
	public static final int CH_IT = 33;
	
	public static final int NL = 34;
	public static final int NO = 35;
	public static final int DK = 36;
	public static final int HU = 37;
	public static final int FI = 38;
	public static final int SE = 39;
	
	public static final int AE_EN = 40;
	public static final int AE_AR = 41;
	public static final int SA_EN = 42;
	public static final int SA_AR = 43;

	public static final int BE_NL = 44;
	public static final int BE_FR = 45;
	
	public static final int CZ = 46;
	/**
	 * The highest index. getLanguageIndex and ifFAQ bound their ranges by TW and SK, so an index
	 * added after SK stays outside both until those bounds change.
	 */
	public static final int SK = 47;
	
	
	/**
	 * Function - ifEMEA (Index-based)
	 * Check if current region is in the EMEA region list
	 * 
	 * Return value - boolean (true = exist/false = not exist)
	 * 
	 */	
	public static boolean ifEMEA(int country)
	{
				
		// A linear scan of a fixed set. Indices not listed, such as BR, JP, US, GLOBAL or -1, give
		// false.
		int countries[] = {UK,RU,TR,DE,IT,FR,PT,ES,UA,GR,IE,PL,CH_DE,AE_EN,AE_AR,SA_EN,SA_AR,CH_FR,CH_IT,NL,NO,DK,HU,FI,SE,BE_NL,BE_FR,CZ,SK};
		boolean boolWTB = false;
		
		for(int i:countries)
		{
			if(i == country)
            {
            	boolWTB = true;
            	break;
            }
		}		
	    
	    return boolWTB;
	}	
	
	/**
	 * The index whose langTWO (GetCountryParameter) is the given code, e.g. "tw" or "ch-de"; GLOBAL
	 * when no region has it.
	 */
	public static int getLanguageIndex(String langTwo)
	{
		// Tries each index from 0 upward and returns the first whose langTWO matches ignoring
		// case, so if two regions share a code, the lower index wins. A null langTwo matches
		// nothing, because equalsIgnoreCase(null) is false, and gives GLOBAL.
		for(int i = TW; i <= SK; i++)
		{
			if(GetCountryParameter.getInstance().getParemeter(i).get("langTWO").equalsIgnoreCase(langTwo))
				return i;
		}
		return GLOBAL;
	}

	/** Arabic is written right to left. */
	public static boolean ifRTL(int country)
	{
		// Only the Arabic-language indices. AE_EN and SA_EN, the same countries in English, give
		// false.
		return country == AE_AR || country == SA_AR;
	}

	/**
	 * The FAQ, market events, member rewards, the news feed and the e-mail inquiry are served for
	 * every region the app knows; an unknown index (-1 before a language is chosen) has none.
	 */
	public static boolean ifFAQ(int country)
	{
		// A range test, not a list: every index from 0 to 47 passes, GLOBAL (23) included, while
		// -1 and 48 fail.
		return country >= TW && country <= SK;
	}

	/**
	 * These four delegate to ifFAQ, so changing its range changes all of them.
	 */
	public static boolean ifMarketEvent(int country) { return ifFAQ(country); }
	public static boolean ifMemberReward(int country) { return ifFAQ(country); }
	public static boolean ifAsusFeed(int country) { return ifFAQ(country); }
	public static boolean ifEmailInquiry(int country) { return ifFAQ(country); }

	/**
	 * Whether the region's FAQ is searched in English: the English-speaking regions, whose
	 * two-letter code names the country rather than a FAQ language.
	 */
	public static boolean isSearchFAQEn(int country)
	{
		// Returns at the first match. GLOBAL is not listed, so it gives false.
		int countries[] = {SG,UK,AU,IN,PH,NZ,CA_EN,IE,US,AE_EN,SA_EN};
		for(int i:countries)
		{
			if(i == country)
				return true;
		}
		return false;
	}

	public static boolean ifWTB(int country)
	{
		// The trailing numbers count positions in this array, not index values: ID sits at
		// position 1 but its value is 2, and US sits at 13 with value 30.
		int countries[] = {	TW,//0
				            ID,//1
				            TH,//2
				            VN,//3
				            UK,//4
				            IN,//5
				            DE,//6
				            ES,//7
				            FR,//8
				            PT,//9
				            UA,//10
				            CA_EN,//11
				            CA_FR,//12
				            US,//13
				            CH_DE,//14
				            CH_FR,//15
				            CH_IT,//16
				            HU//17
				          };
		boolean boolWTB = false;
		
		for(int i:countries)
		{
			if(i == country)
            {
            	boolWTB = true;
            	break;
            }
		}		
	    
	    return boolWTB;
	}
	
	/**
	 * Function - ifServiceCenter (Index-based)
	 * Check if current region is the ASUS Service Center supporting region
	 * 
	 * Return value - boolean (true = exist/false = not exist)
	 * 
	 */	
	public static boolean ifServiceCenter(int country){	
		// Both language indices of AE and SA are listed, so the answer there does not depend on
		// the chosen language. No index of CA, CH or BE is listed.
		int countries[] = {	
				TW,
				CN,
				ID,
				MY,
				TH,
				VN,
				SG,
				AU,
				IN,
				TR,
				RU,
                KR,
                PH,
                HK,
                NZ,
                UA,
                US,
                AE_EN,
                AE_AR,
                SA_EN,
                SA_AR
			};
				
		boolean boolService = false;
		
		for(int i : countries)
		{
			if(i == country)
            {
            	boolService = true;
            	break;
            }
		}		
	    
	    return boolService;
	}

    /**
     * Function - ifLiveChat (Index-based)
     * Check if current region is the ASUS Live chat supporting region
     *
     * Return value - boolean (true = exist/false = not exist)
     *
     */
	public static boolean ifLiveChat(int country){		
		// As in ifWTB, the trailing numbers are array positions: JP sits at position 8, and its
		// value is 13.
		int countries[] = {	
							TW,//0
							CN,//1
							ID,//2
							MY,//3
							TH,//4
							VN,//5
							SG,//6
							IN,//7
							JP,//8
							RU,//9
							UK,//10
                            FR,//11
							DE,//12
							TR,//13
							IT,//14
							PT,//15
							ES,//16
							HK,//17
                            PL,
                            NL,
                            HU,
                            CZ,
                            SK
						  };
				
		boolean boolLiveChat = false;
		
		for(int i : countries)
		{
			if(i == country)
            {
            	boolLiveChat = true;
            	break;
            }
		}		
	    
	    return boolLiveChat;
	}
	
	
	public static boolean ifStore(int country)
	{
		// The trailing numbers are positions, as above. Both BE indices are listed; SK is not.
		int countries[] = {	
				TW,//0
				SG,//1
				ID,//2
				MY,//3
				UK,//4
				AU,//5
				RU,//6
				BR,//7
				JP,//8
				DE,//9
				IT,//10
				FR,//11
				PT,//12
				ES,//13
				HK,//14
	            PL,
	            NL,
	            DK,
	            HU,
	            FI,
	            BE_NL,
	            BE_FR,
	            CZ

				};
		boolean boolStore = false;
		
		for(int i : countries)
		{
			if(i == country)
            {
				boolStore = true;
            	break;
            }
		}		
		return boolStore;
	}

    /**
     * Function - returnLocale (Index-based)
     * Return the Locale object by Locale (integer)
     * 
     * Return value - Locale (en/Global when the index is unknown)
     * 
     */
    public static Locale returnLocale(int country)
    {   
    	Locale setlocale;
    	
        // Each index gets a fixed language and country. Some languages do not follow the country
        // code: ID uses "in", the older code for Indonesian that Java's Locale uses, UA uses
        // Russian, NO uses "nn", and GR uses English.
        switch(country)
        {    
	        case TW:
	        	setlocale = new Locale("zh","TW");
	            break;
	        case CN:
	        	setlocale = new Locale("zh","CN");
	            break;
	        case ID:
	        	setlocale = new Locale("in","ID");
	            break;
	        case MY:
	        	setlocale = new Locale("en","MY");
	            break;
	        case TH:
	        	setlocale = new Locale("th","TH");
	            break;
	        case VN:
	        	setlocale = new Locale("vi","VN");
	            break;
	        case SG:
	        	setlocale = new Locale("en","SG");
	            break;
	        case UK:
	        	// Locale.UK is en_GB, the same Locale the string-based overload builds for "GB".
	        	setlocale = Locale.UK;
	            break;
	        case AU:
	        	setlocale = new Locale("en","AU");
	            break;
	        case IN:
	        	setlocale = new Locale("en","IN");
	            break;
	        case RU:
	        	setlocale = new Locale("ru","RU");
	            break;
	        case TR:
	        	setlocale = new Locale("tr","TR");
	            break;
	        case BR:
	        	setlocale = new Locale("pt","BR");
	            break;
	        case JP:
	        	setlocale = new Locale("ja","JP");
	            break;
	        case DE:
	        	setlocale = new Locale("de","DE");
	            break;
	        case IT:
	        	setlocale = new Locale("it","IT");
	            break;
	        case FR:
	        	setlocale = new Locale("fr","FR");
	            break;
	        case PT:
	        	setlocale = new Locale("pt","PT");
	            break;
	        case ES:
	        	setlocale = new Locale("es","ES");
	            break;
            case KR:
                setlocale = new Locale("ko","KR");
                break;
            case PH:
                setlocale = new Locale("en","PH");
                break;
            case HK:
                setlocale = new Locale("zh","HK");
                break;
            case NZ:
                setlocale = new Locale("en","NZ");
                break;
            case UA:
                setlocale = new Locale("ru","UA");
                break;                
            case CA_EN:
                setlocale = new Locale("en","CA");
                break; 
            case CA_FR:
                setlocale = new Locale("fr","CA");
                break;
            case GR:
                setlocale = new Locale("en","GR");
                break;
            case IE:
                setlocale = new Locale("en","IE");
                break;
            case PL:
                setlocale = new Locale("pl","PL");
                break;
            case US:
                setlocale = new Locale("en","US");
                break;
        	case CH_DE:
        		setlocale = new Locale("de","CH");
        		break;
        	case CH_FR:
        		setlocale = new Locale("fr","CH");
        		break;
        	case CH_IT:
        		setlocale = new Locale("it","CH");
        		break;
            case NL:
                setlocale = new Locale("nl","NL");
                break;                
            case NO:
                setlocale = new Locale("nn","NO");
                break;                
            case DK:
                setlocale = new Locale("da","DK");
                break;                
            case HU:
                setlocale = new Locale("hu","HU");
                break;                                
            case FI:
                setlocale = new Locale("fi","FI");
                break;
            case SE:
                setlocale = new Locale("sv","SE");
                break;                
            case AE_EN:
                setlocale = new Locale("en","AE");
            	break;
            case AE_AR:
                setlocale = new Locale("ar","AE");
            	break;
            case SA_EN:
                setlocale = new Locale("en","SA");
            	break;
            case SA_AR:
                setlocale = new Locale("ar","SA");
            	break;
            case BE_NL:
                setlocale = new Locale("nl","BE");
            	break;
            case BE_FR:
                setlocale = new Locale("fr","BE");
            	break;
            case CZ:
                setlocale = new Locale("cs","CZ");
            	break;
            case SK:
                setlocale = new Locale("sk","SK");
            	break;
	        default:
	        	// Reached by GLOBAL and by any value outside 0..47, such as -1. The country part
	        	// is the word Global, not an ISO code.
	        	setlocale = new Locale("en","Global");
	            break;
        }
        
        return setlocale;
    }
    
    /**
     * Function - returnLocale (String-based)
     * Return the Locale object by country code and language (String)
     * 
     * Return value - Locale (en/Global when the country is unknown)
     * 
     */
    public static Locale returnLocale(String mcc, String lang)
    {   
    	Locale setlocale;
        
        // The country is compared with equals, so it must be upper case and non-null; a null
        // country throws NullPointerException. The language is compared ignoring case and is read
        // only for CA, CH, AE, SA and BE. Branches are tried top to bottom, so a pair that matches
        // none, such as ("CA", "es"), falls through to the en/Global default.
        if(mcc.equals("TW"))
        {
        	setlocale = new Locale("zh","TW");
        }
        else if(mcc.equals("CN"))
        {
        	setlocale = new Locale("zh","CN");
        }
        else if(mcc.equals("ID"))
        {
        	setlocale = new Locale("in","ID");
        }
        else if(mcc.equals("MY"))
        {
        	setlocale = new Locale("en","MY");
        }
        else if(mcc.equals("TH"))
        {
        	setlocale = new Locale("th","TH");
        }
        else if(mcc.equals("VN"))
        {
        	setlocale = new Locale("vi","VN");
        }
        else if(mcc.equals("SG"))
        {
        	setlocale = new Locale("en","SG");
        }
        else if(mcc.equals("GB"))
        {
        	// The country code for Britain is GB, while the matching index constant is named UK.
        	setlocale = new Locale("en","GB");
        }
        else if(mcc.equals("AU"))
        {
        	setlocale = new Locale("en","AU");
        }
        else if(mcc.equals("IN"))
        {
        	setlocale = new Locale("en","IN");
        }
        else if(mcc.equals("RU"))
        {
        	setlocale = new Locale("ru","RU");
        }
        else if(mcc.equals("TR"))
        {
        	setlocale = new Locale("tr","TR");
        }
        else if(mcc.equals("BR"))
        {
        	setlocale = new Locale("pt","BR");
        }
        else if(mcc.equals("JP"))
        {
        	setlocale = new Locale("ja","JP");
        }
        else if(mcc.equals("DE"))
        {
        	setlocale = new Locale("de","DE");
        }
        else if(mcc.equals("IT"))
        {
        	setlocale = new Locale("it","IT");
        }
        else if(mcc.equals("FR"))
        {
        	setlocale = new Locale("fr","FR");
        }
        else if(mcc.equals("PT"))
        {
        	setlocale = new Locale("pt","PT");
        }
        else if(mcc.equals("ES"))
        {
        	setlocale = new Locale("es","ES");
        }
        else if(mcc.equals("KR"))
        {
        	setlocale = new Locale("ko","KR");
        }          
        else if(mcc.equals("PH"))
        {
        	setlocale = new Locale("en","PH");
        }
        else if(mcc.equals("HK"))
        {
        	setlocale = new Locale("zh","HK");
        }
        else if(mcc.equals("NZ"))
        {
        	setlocale = new Locale("en","NZ");
        }        
        else if(mcc.equals("UA"))
        {
        	setlocale = new Locale("ru","UA");
        }
        else if(mcc.equals("CA") && lang.equalsIgnoreCase("en"))
        {
        	// A null language throws NullPointerException here and in the other branches that read
        	// it, but only when the country is CA, CH, AE, SA or BE.
        	setlocale = new Locale("en","CA");
        }
        else if(mcc.equals("CA") && lang.equalsIgnoreCase("fr"))
        {
        	setlocale = new Locale("fr","CA");
        }        
        else if(mcc.equals("GR"))
        {
        	setlocale = new Locale("en","GR");
        }
        else if(mcc.equals("IE"))
        {
        	setlocale = new Locale("en","IE");
        }
        else if(mcc.equals("PL"))
        {
        	setlocale = new Locale("pl","PL");
        }
        else if(mcc.equals("US"))
        {
        	setlocale = new Locale("en","US");
        }
    	else if(mcc.equals("CH") && lang.equalsIgnoreCase("de"))
        {
        	setlocale = new Locale("de","CH");
        }
        else if(mcc.equals("CH") && lang.equalsIgnoreCase("fr"))
        {
        	setlocale = new Locale("fr","CH");
        }
        else if(mcc.equals("CH") && lang.equalsIgnoreCase("it"))
        {
        	setlocale = new Locale("it","CH");
        }
    	else if(mcc.equals("NL"))
    	{
    		setlocale = new Locale("nl","NL");
    	}
    	else if(mcc.equals("NO"))
    	{
    		setlocale = new Locale("nn","NO");
    	}    	
    	else if(mcc.equals("DK"))
    	{
    		setlocale = new Locale("da","DK");
    	}    	
    	else if(mcc.equals("HU"))
    	{
    		setlocale = new Locale("hu","HU");
    	}    	
    	else if(mcc.equals("FI"))
    	{
    		setlocale = new Locale("fi","FI");
    	}
    	else if(mcc.equals("SE"))
    	{
    		setlocale = new Locale("sv","SE");
    	}    	
		else if(mcc.equals("AE") && lang.equalsIgnoreCase("en"))
		{
		    setlocale = new Locale("en","AE");
		}
    	else if(mcc.equals("AE") && lang.equalsIgnoreCase("ar"))
        {
            setlocale = new Locale("ar","AE");
        }  
		else if(mcc.equals("SA") && lang.equalsIgnoreCase("en"))
		{
		    setlocale = new Locale("en","SA");
		}
    	else if(mcc.equals("SA") && lang.equalsIgnoreCase("ar"))
        {
            setlocale = new Locale("ar","SA");
        }
    	else if(mcc.equals("BE") && lang.equalsIgnoreCase("nl"))
        {
            setlocale = new Locale("nl","BE");
        }
    	else if(mcc.equals("BE") && lang.equalsIgnoreCase("fr"))
        {
            setlocale = new Locale("fr","BE");
        }
    	else if(mcc.equals("CZ"))
    	{
    		setlocale = new Locale("cs","CZ");
    	}
    	else if(mcc.equals("SK"))
    	{
    		setlocale = new Locale("sk","SK");
    	}            
        else
        {
        	setlocale = new Locale("en","Global");
        }
        
        return setlocale;
    }
    
    /**
     * Uses the same conditions in the same order as returnLocale(String, String), but each branch
     * returns the matching index instead of building a Locale; the two agree only while both are
     * edited together. PackageRemoveReceiver passes the country and language of
     * Locale.getDefault(). Example: ("CH", "IT") gives CH_IT because the language ignores case,
     * but ("ch", "it") gives GLOBAL because the country does not.
     */
    public static int returnLocaleIndex(String mcc, String lang)
    {   
        if(mcc.equals("TW"))
        {
        	return TW;
        }
        else if(mcc.equals("CN"))
        {
        	return CN;
        }
        else if(mcc.equals("ID"))
        {
        	return ID;
        }
        else if(mcc.equals("MY"))
        {
        	return MY;
        }
        else if(mcc.equals("TH"))
        {
        	return TH;
        }
        else if(mcc.equals("VN"))
        {
        	return VN;
        }
        else if(mcc.equals("SG"))
        {
        	return SG;
        }
        else if(mcc.equals("GB"))
        {
        	// GB maps to UK (7).
        	return UK;
        }
        else if(mcc.equals("AU"))
        {
        	return AU;
        }
        else if(mcc.equals("IN"))
        {
        	return IN;
        }
        else if(mcc.equals("RU"))
        {
        	return RU;
        }
        else if(mcc.equals("TR"))
        {
        	return TR;
        }
        else if(mcc.equals("BR"))
        {
        	return BR;
        }
        else if(mcc.equals("JP"))
        {
        	return JP;
        }
        else if(mcc.equals("DE"))
        {
        	return DE;
        }
        else if(mcc.equals("IT"))
        {
        	return IT;
        }
        else if(mcc.equals("FR"))
        {
        	return FR;
        }
        else if(mcc.equals("PT"))
        {
        	return PT;
        }
        else if(mcc.equals("ES"))
        {
        	return ES;
        }
        else if(mcc.equals("KR"))
        {
        	return KR;
        }          
        else if(mcc.equals("PH"))
        {
        	return PH;
        }
        else if(mcc.equals("HK"))
        {
        	return HK;
        }
        else if(mcc.equals("NZ"))
        {
        	return NZ;
        }        
        else if(mcc.equals("UA"))
        {
        	return UA;
        }
        else if(mcc.equals("CA") && lang.equalsIgnoreCase("en"))
        {
        	// For CA, an unrecognised language skips both CA branches and every later test, ending
        	// at GLOBAL; the same holds for CH, AE, SA and BE.
        	return CA_EN;
        }
        else if(mcc.equals("CA") && lang.equalsIgnoreCase("fr"))
        {
        	return CA_FR;
        }        
        else if(mcc.equals("GR"))
        {
        	return GR;
        }
        else if(mcc.equals("IE"))
        {
        	return IE;
        }
        else if(mcc.equals("PL"))
        {
        	return PL;
        }
        else if(mcc.equals("US"))
        {
        	return US;
        }
    	else if(mcc.equals("CH") && lang.equalsIgnoreCase("de"))
        {
        	return CH_DE;
        }
        else if(mcc.equals("CH") && lang.equalsIgnoreCase("fr"))
        {
        	return CH_FR;
        }
        else if(mcc.equals("CH") && lang.equalsIgnoreCase("it"))
        {
        	return CH_IT;
        }
    	else if(mcc.equals("NL"))
    	{
    		return NL;
    	}
    	else if(mcc.equals("NO"))
    	{
    		return NO;
    	}    	
    	else if(mcc.equals("DK"))
    	{
    		return DK;
    	}    	
    	else if(mcc.equals("HU"))
    	{
    		return HU;
    	}    	
    	else if(mcc.equals("FI"))
    	{
    		return FI;
    	}
    	else if(mcc.equals("SE"))
    	{
    		return SE;
    	}    	
		else if(mcc.equals("AE") && lang.equalsIgnoreCase("en"))
		{
			return AE_EN;
		}
		else if(mcc.equals("AE") && lang.equalsIgnoreCase("ar"))
		{
			return AE_AR;
		}    	
		else if(mcc.equals("SA") && lang.equalsIgnoreCase("en"))
		{
			return SA_EN;
		}
		else if(mcc.equals("SA") && lang.equalsIgnoreCase("ar"))
		{
			return SA_AR;
		}
		else if(mcc.equals("BE") && lang.equalsIgnoreCase("nl"))
        {
            return BE_NL;
        }
		else if(mcc.equals("BE") && lang.equalsIgnoreCase("fr"))
        {
            return BE_FR;
        }
		else if(mcc.equals("CZ"))
		{
			return CZ;
		}
		else if(mcc.equals("SK"))
		{
			return SK;
		}        
        else
        {
        	// Reached by any country code not listed, any lower-case code, and any two-language
        	// country whose language matched neither of its branches.
        	return GLOBAL;
        }
    }
}
