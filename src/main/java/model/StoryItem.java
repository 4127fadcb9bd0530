package model;

/**
 * One entry of a story's watched-users list, handed to the watched-users sheet.
 */
public class StoryItem {
}
