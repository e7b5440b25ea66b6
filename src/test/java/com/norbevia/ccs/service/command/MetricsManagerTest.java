/*
 * Addresses the sample revenue metrics through a path segment that holds the gateway query
 * web64-encoded. reportData must answer an LDX2 document whose txt texts match, in order.
 * reportInfo must answer version-2 metadata whose page holds a single list frame, metricsList.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX2;
import static com.norbevia.ccs.service.command.ReportDataRestTest.texts;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.p2pd.DispatcherClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Metrics paths: the web64 query names the sample revenue metrics on the Metrics Manager gateway. */
class MetricsManagerTest
{
    /**
     * The URL-safe alphabet without '=' padding keeps the encoded query usable as a single path
     * segment.
     */
    static final String METRICS = Base64.getUrlEncoder().withoutPadding().encodeToString(
            "b_action=metricsManager&crnobj=storeID%28%22ib206b30fd2c44d2382d8df1e9215fbec%22%29".getBytes(StandardCharsets.UTF_8));

    @Test
    void reportDataIsTheLdxTheGatewayAnswers() throws Exception
    {
        Element ldx = xml(DispatcherClient.get("/rds/reportData/metrics/" + METRICS + "?async=off"));
        assertEquals(LDX2, ldx.getNamespaceURI());
        // The texts in document order: a header row of three, then one row of three for each of
        // the two metrics.
        assertEquals(List.of("Metric", "Actual", "Target", "Revenue", "15763100", "15000000", "Gross margin", "0.42", "0.40"), texts(ldx, "txt"));
    }

    @Test
    void reportInfoIsTheMetadataOfThatLdx() throws Exception
    {
        Element info = xml(DispatcherClient.get("/rds/reportInfo/metrics/" + METRICS + "?async=off"));
        assertEquals("http://developer.norbevia.com/schemas/rds/types/2", info.getNamespaceURI());
        assertEquals(List.of("metricsList"), values(info, "*[local-name()='page']//*[local-name()='MListFrame']/*[local-name()='id']"));
    }
}
