package com.ky.youke.event;

/**
 * Des：删除视频
 */
public class DeleteVideoEvent {
}
