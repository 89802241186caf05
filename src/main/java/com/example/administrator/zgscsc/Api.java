/*
 * Holds where the screens send their requests and which app they speak for. Each request address
 * is sUrl joined with one of the path constants below, and each screen also puts sApp_Id in its
 * request body as "appId". Everything is static, so a change to sUrl or sApp_Id affects every
 * request made after it.
 */
package com.example.administrator.zgscsc;

/**
 * The server's base address and the path of each request the screens make.
 */
public class Api {
    /** Base address of the server; a run or a test points it at its own server. */
    public static String sUrl = "http://127.0.0.1:8080/";
    /**
     * Sent as "appId" in the JSON body of every request the shown screens make.
     */
    public static String sApp_Id = "zgscsc";

    public static final String sNearby = "api/nearby";
    public static final String sNearbyInfo = "api/nearbyInfo";
    public static final String sFishingPoleInfo = "api/fishingPoleInfo";
    public static final String sPinglun = "api/pinglun";
    public static final String sFishingPolePing = "api/fishingPolePing";
    public static final String sProbeList = "api/probeList";
    public static final String sProbeAnswer = "api/probeAnswer";
    public static final String sAddProbe = "api/addProbe";
    public static final String sAquaculturelist = "api/aquaculturelist";
    public static final String sAquaculture = "api/aquaculture";
    public static final String sAquacultureInfo = "api/aquacultureInfo";
    public static final String sTransport = "api/transport";
    public static final String sFindDriver = "api/findDriver";
    public static final String sAddFindDriver = "api/addFindDriver";
    public static final String sLinkDriver = "api/linkDriver";
    public static final String sLinkDriverList = "api/linkDriverList";
    public static final String sMenuList = "api/menuList";
    public static final String sAgencyList = "api/agencyList";
    public static final String sAddAgency = "api/addAgency";
    public static final String sShareList = "api/shareList";
    public static final String sAddShare = "api/addShare";
    public static final String sPublishSupplyList = "api/publishSupplyList";
    public static final String sAddPublishSupply = "api/addPublishSupply";
}
