package com.norbevia.ccs.service.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.p2pd.DispatcherClient;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.Cookie;
import org.junit.jupiter.api.Test;

/** The calls an outside component makes through MobileFacade, as the README's example shows them. */
class MobileFacadeTest
{
    static String read(InputStream in) throws Exception
    {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The README's first calls: a connector signed on to the report server, in a new command session. */
    static CommandSession connect(MobileFacade mobile, ICCLConfiguration config) throws Exception
    {
        Norbevia8Connector connector = mobile.createNorbevia8Connector();
        mobile.connectToReportServer(config, connector);
        mobile.populateSDKBiBus(config, connector, new BIBusEnvelope());
        CommandSession session = mobile.createCommandSession();
        session.setConnect(connector);
        return session;
    }

    static ContentProvider regionalSales(MobileFacade mobile, ICCLConfiguration config, CommandSession session) throws Exception
    {
        return mobile.getProvider(config, "storeID(\"if0d3117179cc47a99b645cf404600250\")", session.getConnect(), new Cookie[0], session);
    }

    @Test
    void runsAReportPersistsItsConversationPagesAndDrills() throws Exception
    {
        // the README reads prod/configuration/rds.xml; here the running test service's copy of it,
        // so that the calls leave the service's configuration as it was
        ICCLConfiguration config = DispatcherClient.dispatcher().getSettings();
        MobileFacade mobile = new MobileFacade();
        CommandSession session = connect(mobile, config);
        Norbevia8Connector connector = session.getConnect();

        // Regional Sales, paged: the parameters named searchPath..content are the version type,
        // version path, version name, burst key and burst id; synchData asks for paging.
        ContentProvider report = regionalSales(mobile, config, session);
        Conversation run = mobile.retrieveDataContent(config, report, null, null, null, null, null, null, true, false, null);
        assertTrue(read(mobile.getInputStreams(config, report)[0]).contains("Page 1 of 2"));

        String saved = mobile.persistConversation(config, connector, run);
        Conversation recovered = mobile.recoverAsynchConversation(config, connector, saved);
        assertEquals(run.getProperty("searchPath"), recovered.getProperty("searchPath"));

        Conversation page = mobile.nextPage(config, report, recovered);
        assertTrue(read(mobile.getStream(mobile.getAttachment(config, page))).contains("Page 2 of 2"));

        // Product Revenue: beginDrill's searchPath is the selected context and its spec the direction.
        ContentProvider product = mobile.getProvider(config, "storeID(\"ic24b3eaf52364cf68c5f764303ab27c5\")", connector, new Cookie[0], session);
        Conversation drill = mobile.retrieveDataContent(config, product, null, null, null, null, null, null, false, false, null);
        mobile.beginDrill(config, connector, drill, "1", "down", session);
        mobile.retrieveDrillOutput(config, product, mobile.checkDataStatus(config, product, drill));
        assertTrue(read(mobile.getInputStreams(config, product)[0]).contains("Tents"));
    }

    @Test
    void aProviderThatReadTheMetadataAnswersTheReportDataItRetrievesNext() throws Exception
    {
        ICCLConfiguration config = DispatcherClient.dispatcher().getSettings();
        MobileFacade mobile = new MobileFacade();
        ContentProvider report = regionalSales(mobile, config, connect(mobile, config));
        report.retrieveMetaContent(null, false);
        assertFalse(read(mobile.getInputStreams(config, report)[0]).contains("Page 1 of 2"));
        mobile.retrieveDataContent(config, report, null, null, null, null, null, null, true, false, null);
        assertTrue(read(mobile.getInputStreams(config, report)[0]).contains("Page 1 of 2"));
    }
}
