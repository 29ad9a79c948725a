/*
 * Converts coordinates between device pixels and a fixed logical grid with per-axis scale factors
 * that setSize derives from the two sizes, so every conversion depends on setSize having been
 * called first.
 */
package com.melvivan.oldjpop2.xwlib;

//////////////////////////////////////////////////////////////////////////
// DP : 단말 좌표 ( Device Position )
// LP : 논리 좌표 ( Logical Position )
//////////////////////////////////////////////////////////////////////////

public class XwLayoutMgr{
	
	private int m_nDeviceWidth  = 0;
	private int m_nDeviceHeight = 0;
	private int m_nLogicalWidth  = 0;
	private int m_nLogicalHeight = 0;
	/**
	 * Each ratio is device size divided by logical size and stays 0 until setSize, so LPtoDP
	 * returns 0 and DPtoLP divides by zero.
	 */
	private double m_dRatioX = 0;
	private double m_dRatioY = 0;
	
	
	/**
	 * The int versions truncate toward zero: with ratio 1.5, DPtoLPX(1) gives 0 and DPtoLPX(150)
	 * gives 100.
	 */
	public int DPtoLPX(int nDPX){ return (int)((double)nDPX/m_dRatioX); }
	public int DPtoLPY(int nDPY){ return (int)((double)nDPY/m_dRatioY); }
	public int LPtoDPX(int nLPX){ return (int)((double)nLPX * m_dRatioX); }
	public int LPtoDPY(int nLPY){ return (int)((double)nLPY * m_dRatioY); }

	public float DPtoLPX(float nDPX){ return (float)((double)nDPX/m_dRatioX); }
	public float DPtoLPY(float nDPY){ return (float)((double)nDPY/m_dRatioY); }
	public float LPtoDPX(float nLPX){ return (float)((double)nLPX * m_dRatioX); }
	public float LPtoDPY(float nLPY){ return (float)((double)nLPY * m_dRatioY); }

	public  int getDeviceHeight() { return m_nDeviceHeight; }
	public  int getDeviceWidth() { return m_nDeviceWidth; }
	public  int getLogicalHeight() { return m_nLogicalHeight; }
	public  int getLogicalWidth() { return m_nLogicalWidth; }

	
	public void setSize(
			int nDeviceWidth,
			int nDeviceHeight,
			int nLogicalWidth,
			int nLogicalHeight
	) {
		m_nDeviceWidth  = nDeviceWidth;
		m_nDeviceHeight = nDeviceHeight;
		m_nLogicalWidth  = nLogicalWidth;
		m_nLogicalHeight = nLogicalHeight;
		// Example: a device 1080 wide with a logical width of 720 gives ratio 1.5, so LPtoDPX(100)
		// returns 150. A logical size of 0 makes the ratio infinite.
		m_dRatioX = (double)nDeviceWidth / (double)nLogicalWidth;
		m_dRatioY = (double)nDeviceHeight / (double)nLogicalHeight;
	}
	
}
