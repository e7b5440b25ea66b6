/*
 * Crosstab element that caps how many rows are echoed at the handler's row limit. Rows inside the
 * table are counted in m_RowCount. Row-dimension members are counted in m_DimCount: per 1040 while
 * dimensions look flat, or once per fully nested path after the depth is known. On 1070, when
 * dimensions were cut at the limit, any open nested tags are closed and echo resumes.
 */
package com.norbevia.ccs.filter.ldx;

/**
 * LDXCrosstab
 */
public class LDXCrosstab extends ALDXReportElement {
    private static final String CTAB = "ctab";

    boolean m_InTable = false;

    boolean m_InRowDim = false;

    /**
     * Set on the first 1091 inside the row dimension, which fixes m_MaxDepth to the level reached
     * at that point. For example, three 1090s before the first 1091 give depth 3.
     */
    boolean m_MaxDepthReached = false;

    int m_LevelCount = 0;

    int m_MaxDepth = 0;

    int m_DimCount = 0;

    public LDXCrosstab(LDXFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {
        super.processEvent(event);
        switch (event) {
        case 1030:
            m_OrginalEchoMode = m_Handler.getEchoMode();
            break;
        case 1031:
            endFSMElement();
            break;
        case 1300:
            LDXCell cell = new LDXCell(m_Handler);
            m_Handler.pushFsm(cell);
            break;
        case 1040:
            // Table rows count toward the limit. So does any row when the crosstab neither matched
            // nor started with echo on. With a limit of 2, the first two 1040s raise m_RowCount to
            // 2 and the third turns echo off.
            if (m_InTable || !m_inFilteredElement && !m_OrginalEchoMode) {
                if (m_RowCount >= m_Handler.getRowLimit()) {
                    m_Handler.setEchoMode(false);
                } else {
                    m_RowCount++;
                }
            } else {
                m_LevelCount = 0;
                // The first row-dimension 1040 only marks entry. Later ones count a member
                // directly while m_MaxDepth is still 0.
                if (!m_InRowDim) {
                    m_InRowDim = true;
                } else {
                    if (m_MaxDepth == 0) {
                        m_DimCount++;
                    }
                    if (m_DimCount >= m_Handler.getRowLimit()) {
                        m_Handler.setEchoMode(false);
                        // Setting the base flag here is what lets the 1070 and 1071 cases turn
                        // echo back on.
                        m_inFilteredElement = true;
                    }
                }
            }
            break;
        case 1070:
            // For nested dimensions, m_MaxDepth-1 nestedDimension tags and one row tag are closed
            // before echo resumes. For example, depth 3 closes two nestedDimension tags and one
            // row tag.
            if (m_DimCount >= m_Handler.getRowLimit() && m_inFilteredElement) {
                if (m_MaxDepth > 0) { // non-flat dims
                    for (int i = 1; i < m_MaxDepth; i++) {
                        m_Handler.writeClose("nestedDimension");
                    }
                    m_Handler.writeClose("row");
                }
                m_Handler.setEchoMode(true);
            }
            m_InTable = true;
            break;
        case 1071:
            // Echo is restored after the table only when the limit, or a filter match, marked this
            // element.
            if (m_inFilteredElement) {
                m_Handler.setEchoMode(true);
            }
            m_InTable = false;
            break;
        case 1090:
            if (m_InRowDim) {
                m_LevelCount++;
                // A member is counted only when nesting reaches the full depth. While m_MaxDepth
                // is 0, a level just incremented from 0 never equals it.
                if (m_LevelCount == m_MaxDepth) {
                    m_DimCount++;
                    if (m_DimCount >= m_Handler.getRowLimit()) {
                        m_inFilteredElement = true;
                        m_Handler.setEchoMode(false);
                    }
                }
            }
            break;
        case 1091:
            if (m_InRowDim) {
                if (!m_MaxDepthReached) {
                    m_MaxDepthReached = true;
                    m_MaxDepth = m_LevelCount;
                }
                m_LevelCount--;
            }
            break;
        case 10000:
            m_Handler.pushFsm(new LDXDrills(m_Handler));
            break;

        default:
            break;
        }

    }

    public String getElementTag() {
        return CTAB;
    }
}
