package com.im.imlib;

/**
 * Static JNI bindings for infrared image processing. Most calls take the long handle returned by
 * IM_AllocResource, which is wide enough for a native pointer; release it with IM_FreeResource.
 * Size the array passed to IM_GetHistogramTblData from IM_GetHistogramTblLength.
 */
public class IMLib
{
	/**
	 * 申请IR资源            
	 * @return 资源句柄
	 */
	public static native long IM_AllocResource();
	
	/**
	 * 初始化            
	 */
	public static native long IM_Init();
	
	/**
	 * 释放IR资源            
	 * @param pIMR
	 */
	public static native void IM_FreeResource(long pIMR);
	
	
	/**
	 * 设置红外图像长宽尺寸    
	 * @param pIMR
	 * @param dwWidth 图像宽度
	 * @param dwHeight 图像高度值
	 */
	
	public static native boolean IM_SetImageResolution( long pIMR, int dwWidth, int dwHeight);
	
	
	/**
	 * 获取最大比例控制值     
	 * @param pIMR
	 * @return 返回的红外二次处理的最大比例控制值
	 */
	public static native int IM_GetMaxContrastCtrl( long pIMR );
	
	/**
	 * 设置红外图像数据宽度           
	 * @param pIMR
	 * @param wWidth 例如 14、12、8 等
	 */
	public static native int IM_SetDataWidth( long pIMR, int wWidth );
	/**
	 * Counterpart of IM_SetDataWidth, taking the same handle.
	 */
	public static native int IM_GetDataWidth( long ctx);
	/**
	 * 设置红外图像的翻转模式                
	 * @param pIMR
	 * @param byType
	 * 0:　原图  i.e. byType = 0
	 * 1:　水平翻转 i.e. byType = 1
	 * 2:　垂直翻转 i.e. byType = 2
	 * 3:　180度翻转 i.e. byType = 3
	 */
	public static native void IM_SetImageFlipMode( long pIMR, int byType );
	
	
	/**
	 * 设置滤波模式               
	 * @param pIMR
	 * @param byType
	 * 0:模式1，适合多数环境
	 * 1:模式2，适合噪声很高的场合
	 * 2:模式3，X、Y边缘锐化
	 */
	public static native void IM_SetFilterMode( long pIMR, int byType );	
	
	/**
	 * UNC补偿  设置UNC补偿模式 
	 * @param pIMR
	 * @param byType
	 * 0:关闭
	 * 1:校正
	 * 2:补偿，只对窄、细、长的UNC补偿
	 */
	public static native void IM_SetUNCompensateMode( long pIMR, int byType );	
	
	/**
	 * 本征纠正   亮暗点校正        
	 * @param pIMR
	 * @param byType
	 * 0:关闭
	 * 1:自适应校正
	 */
	public static native void IM_SetBendiLimmit( long pIMR, int byType );
	
	
	/**
	 * 增强模式选择(影响到最后做增强的图像)				        				     
	 * @param pIMR
	 * @param byType
	 * 0:二次处理后的图像
	 * 1:动态增强
	 * 2:空域增强
	 */
	public static native void IM_SetEnhanceMode( long pIMR, int byType );
	
	/**
	 * UNC补偿 设置列阈值                  
	 * @param pIMR
	 * @param byThr 列阈值
	 */
	public static native void IM_UNCCompensateSetColumnThreshold( long pIMR, int byThr );
	
	/**
	 * 获取当前红外图像输出值的范围                  
	 * @param pIMR	 
	 * @param imex 用于接收范围的结构体
	 */
	public static native IMex IM_GetLevelRange( long pIMR, IMex imex );
	/**
	 * Takes an IMex to hold the result and returns an IMex, like IM_GetLevelRange; IMex has
	 * separate gain and level min/max fields.
	 */
	public static native IMex IM_GetGainRange( long pIMR, IMex imex );
	
	
	/**
	 * 获取DDE直方图伪彩色查找表长度                            
	 * @param 	pIMR
	 * @return	灰阶查找表的长度
	 */	
	public static native int IM_GetHistogramTblLength( long pIMR );

	
	/**
	 * 
	 * 获取DDE直方图伪彩伪彩色查找表数据     
	 * @param pIMR
	 * @param byTblData 用于接收查找表数据的数组
	 */
	public static native void IM_GetHistogramTblData( long pIMR, short[] byTblData );
	
	/**
	 * 获取当前灰阶数据的最小值        
	 * @param pIMR
	 */
	public static native int IM_GetHistogramMinGray( long pIMR);
	/**
	 * Setter paired with IM_GetHistogramMinGray.
	 */
	public static native void IM_SetHistogramMinGray( long pIMR, int wMinGray);
	/**
	 * 获取当前灰阶数据的最大值      
	 * @param pIMR
	 */
	public static native int IM_GetHistogramMaxGray( long pIMR);
	/**
	 * Setter paired with IM_GetHistogramMaxGray.
	 */
	public static native void IM_SetHistogramMaxGray( long pIMR, int wMaxGray);
	
	
	
	/**
	 * 获取当前级增益值      
	 * @param pIMR
	 */
	public static native int IM_GetHistogramGain( long pIMR);
	/**
	 * Setter paired with IM_GetHistogramGain.
	 */
	public static native void IM_SetHistogramGain( long pIMR, int wGain);
	
	
	/**
	 * 设置关于 级 的模式设置     
	 * @param pIMR
	 * @param byType
	 * 　　　　        0:级增益图像
	 * 			1:级HE增益图像
	 */
	public static native void IM_SetHistogramComboModeGain( long pIMR, int byType );
	
	/**
	 * 
	 * 获取当前亮度值     
	 * @param pIMR
	 */
	public static native int IM_GetHistogramLevel( long pIMR);
	/**
	 * Setter paired with IM_GetHistogramLevel.
	 */
	public static native void IM_SetHistogramLevel( long pIMR, int wLevel);
	
	
	/**
	 * 
	 *  设置关于 级 的模式设置                   
	 * @param pIMR
	 * @param byType
	 * 		0 级亮度图像
	 * 		1 级HE亮度图像
	 */
	public static native void IM_SetHistogramComboModeLevel( long pIMR, int byType );
	
	/**
	 * 
	 * 直方图调整处理
	 *               
	 * @param pIMR
	 * @param y16SrcBuffer	输入首地址
	 */	
	public static native void  IM_DoHistogramProcess( long pIMR, byte[] y16SrcBuffer );
	/**
	 * Takes the same y16 input bytes as IM_DoHistogramProcess plus an int[] output. The method is
	 * void, so dst must be allocated by the caller.
	 */
	public static native void  IM_DoIfrProcess( long pIMR, byte[] y16SrcBuffer , int[] dst);
	
	/**
	 * AGC开关设置   
	 * @param pCamCtrlHandle
	 * @param byAGCStatus
				 0:AGC关闭
			 	1:AGC打开
	 */
	public static native void IM_SetAGCStatus( long pCamCtrlHandle, int byAGCStatus);
	
	/**
	 * AGC状态读取   
	 * @param pCamCtrlHandle
	 * @return 0 or 1
 
	 */
	public static native int IM_GetAGCStatus( long pCamCtrlHandle );
	
	
	/**
	 *实时设置最大比例控制系数      
	 * @param pCamCtrlHandle
	 * @param byMaxRatio
	 */
	public static native void IM_SetMaxContrastCtrl( long pCamCtrlHandle, int byMaxRatio );
	
	/**
	 *读取缓冲区状态              
	 * @param pIMR
	 * @param lpBuffer 读取当前正在使用的缓冲区
	 */
	public static native int IM_GetBufferColorRuler( long pIMR, int[] lpBuffer );
	
	
	/**
	 * 读取当前颜色号
	 * @param ColorRuleCtrlHandle	 
	 */
	public static native int IM_GetCurrentColorRuler( long ColorRuleCtrlHandle );
	
	/**
	 * 交换颜色查找表颜色设置 
	 * @param pCamCtrlHandle
	 */
	public static native void IM_SwapColorRulerBuffer( long pCamCtrlHandle );
	
	/**
	 * 读取版本号              
	 * @return 当前IMLib版本号
	 */
	public static native long IM_GetVersion();
	
	/**
	 *获取当前图像分辨率    
	 * @param pCamCtrlHandle
	 * @param dwImgRes
	 */
	public static native IMex IM_GetImageResolution( long pCamCtrlHandle, IMex dwImgRes );
	
	
}
