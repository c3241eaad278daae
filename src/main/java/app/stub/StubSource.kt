package app.stub

class StubSource
