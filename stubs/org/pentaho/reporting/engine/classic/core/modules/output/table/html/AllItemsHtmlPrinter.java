/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.DefaultNameGenerator;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

public class AllItemsHtmlPrinter implements HtmlPrinter {

    private final ResourceManager resourceManager;
    private ContentLocation contentLocation;
    private DefaultNameGenerator contentNameGenerator;
    private ContentLocation dataLocation;
    private DefaultNameGenerator dataNameGenerator;
    private SingleRepositoryURLRewriter urlRewriter;

    public AllItemsHtmlPrinter(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void setContentWriter(ContentLocation location, DefaultNameGenerator nameGenerator) {
        this.contentLocation = location;
        this.contentNameGenerator = nameGenerator;
    }

    /**
     * This stub stores the data location, name generator and rewriter but never reads them, so no
     * images or other data items are written, unlike Pentaho's printer, which writes them there.
     */
    @Override
    public void setDataWriter(ContentLocation location, DefaultNameGenerator nameGenerator) {
        this.dataLocation = location;
        this.dataNameGenerator = nameGenerator;
    }

    @Override
    public void setUrlRewriter(SingleRepositoryURLRewriter rewriter) {
        this.urlRewriter = rewriter;
    }

    @Override
    public ContentLocation getContentLocation() {
        return contentLocation;
    }

    @Override
    public DefaultNameGenerator getContentNameGenerator() {
        return contentNameGenerator;
    }
}
